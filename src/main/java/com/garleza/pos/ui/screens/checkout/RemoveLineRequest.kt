/*
 * Turns a request to remove a draft line into a pending override rather than removing it. The
 * RemoveLineAction stored in the override does the actual removal later.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.data.repository.PosSaleDraftLine

internal class RemoveLineRequest(
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
    private val pendingOverrideState: MutableState<PendingCheckoutOverride?>,
    private val overrideReasonState: MutableState<String>,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // The line is only removed once a supervisor approves the override.
        pendingOverrideState.value = PendingCheckoutOverride(
            "Supervisor Approval Required",
            "Removing a sale line requires a supervisor username or badge plus override PIN.",
            "REMOVE_SALE_LINE",
            "Line removal",
            draftLines.joinToString(" | ", transform = LineLabel),
            "Approve Removal",
            RemoveLineAction(draftLines, index),
        )
        // Pre-fills the reason field from the override just created, with "Line removal" as a
        // fallback should the state read back null.
        overrideReasonState.value = pendingOverrideState.value?.defaultReason ?: "Line removal"
    }
}
