/*
 * Deferred action that removes the draft line at a fixed index when invoked, serving as the
 * approved step of a removal override.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine

internal class RemoveLineAction(
    private val onRemoveLine: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    /**
     * Binds removal to draftLines.removeAt; the index is fixed at creation.
     */
    constructor(
        draftLines: SnapshotStateList<PosSaleDraftLine>,
        index: Int,
    ) : this({ draftLines.removeAt(it) }, index)

    override fun invoke() {
        onRemoveLine(index)
    }
}
