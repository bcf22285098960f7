/*
 * Starts a customer search using whatever is currently in the reference field. It hands the view
 * model a CustomerMatchesHandler built over the same shared states, so the results update the
 * match list and the selection.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary

internal class SearchCustomersAction(
    private val viewModel: CheckoutViewModel,
    private val customerReferenceState: MutableState<String>,
    private val customerMatches: SnapshotStateList<PosCustomerSummary>,
    private val selectedCustomerState: MutableState<PosCustomerSummary?>,
    private val loyaltyCardLabelState: MutableState<String>,
    private val customerActivityState: MutableState<PosCustomerActivitySummary?>,
) : () -> Unit {
    override fun invoke() {
        // The reference is read when the action runs, not at construction, so one instance keeps
        // working as the text changes.
        viewModel.searchCustomers(
            customerReferenceState.value,
            CustomerMatchesHandler(
                customerMatches = customerMatches,
                selectedCustomerState = selectedCustomerState,
                customerReferenceState = customerReferenceState,
                loyaltyCardLabelState = loyaltyCardLabelState,
                viewModel = viewModel,
                customerActivityState = customerActivityState,
            ),
        )
    }
}
