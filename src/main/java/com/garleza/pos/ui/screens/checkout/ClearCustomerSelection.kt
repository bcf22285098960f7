/*
 * Resets checkout to a walk-in sale by wiping the customer state that the search and selection
 * callbacks fill in: selection, activity, reward, reference, label and matches.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary
import com.garleza.pos.model.PosRewardSummary

internal class ClearCustomerSelection(
    private val customerMatches: SnapshotStateList<PosCustomerSummary>,
    private val selectedCustomerState: MutableState<PosCustomerSummary?>,
    private val customerActivityState: MutableState<PosCustomerActivitySummary?>,
    private val selectedRewardState: MutableState<PosRewardSummary?>,
    private val customerReferenceState: MutableState<String>,
    private val loyaltyCardLabelState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedCustomerState.value = null
        customerActivityState.value = null
        // The reward goes with the customer, so one picked for the previous customer does not stay
        // selected.
        selectedRewardState.value = null
        customerReferenceState.value = ""
        // Unlike the reference, which is emptied, the label gets fixed walk-in text instead of a
        // blank.
        loyaltyCardLabelState.value = "Walk-in customer"
        customerMatches.clear()
    }
}
