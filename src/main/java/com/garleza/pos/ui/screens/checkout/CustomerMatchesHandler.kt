/*
 * Receives customer search results and replaces the shown match list with them. When exactly one
 * customer matches, it selects that customer the same way CustomerSelected does, but keeps the
 * list, and the activity load it starts writes its result into customerActivityState.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary

internal class CustomerMatchesHandler(
    private val customerMatches: SnapshotStateList<PosCustomerSummary>,
    private val selectedCustomerState: MutableState<PosCustomerSummary?>,
    private val customerReferenceState: MutableState<String>,
    private val loyaltyCardLabelState: MutableState<String>,
    private val viewModel: CheckoutViewModel,
    private val customerActivityState: MutableState<PosCustomerActivitySummary?>,
) : (List<PosCustomerSummary>) -> Unit {
    override fun invoke(matches: List<PosCustomerSummary>) {
        // Clearing before addAll drops results of the previous search; an empty result empties the
        // list and leaves the current selection untouched.
        customerMatches.clear()
        customerMatches.addAll(matches)
        // A single match is selected right away.
        if (matches.size == 1) {
            val customer = matches.first()
            selectedCustomerState.value = customer
            customerReferenceState.value = customer.customerRef
            // Prefers the loyalty card number, falling back to customerRef when there is none.
            loyaltyCardLabelState.value = customer.loyaltyCardNumber ?: customer.customerRef
            // A customer without an id gets no activity load, so the activity state keeps whatever
            // it held before.
            customer.id?.let {
                viewModel.loadCustomerActivity(it, ActivityUpdateFromMatches(customerActivityState))
            }
        }
    }
}
