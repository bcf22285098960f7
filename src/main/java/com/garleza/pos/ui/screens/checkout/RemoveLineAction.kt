package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine

internal class RemoveLineAction(
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // The index is fixed when built, and removeAt throws if it is out of range.
        draftLines.removeAt(index)
    }
}
