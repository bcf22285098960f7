/*
 * Applies an explicitly chosen customer by filling the selection, reference and card label,
 * emptying the match list and requesting that customer's activity, which arrives through
 * ActivityUpdateFromCustomer.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary

internal class CustomerSelected(
    private val customerMatches: SnapshotStateList<PosCustomerSummary>,
    private val selectedCustomerState: MutableState<PosCustomerSummary?>,
    private val customerReferenceState: MutableState<String>,
    private val loyaltyCardLabelState: MutableState<String>,
    private val viewModel: CheckoutViewModel,
    private val customerActivityState: MutableState<PosCustomerActivitySummary?>,
) : (PosCustomerSummary) -> Unit {
    override fun invoke(customer: PosCustomerSummary) {
        selectedCustomerState.value = customer
        customerReferenceState.value = customer.customerRef
        // For example, a customer with a null loyaltyCardNumber shows customerRef as the label.
        loyaltyCardLabelState.value = customer.loyaltyCardNumber ?: customer.customerRef
        // Unlike CustomerMatchesHandler, this hides the other matches once one is chosen.
        customerMatches.clear()
        // Without an id no activity is requested and the old activity value remains.
        customer.id?.let {
            viewModel.loadCustomerActivity(it, ActivityUpdateFromCustomer(customerActivityState))
        }
    }
}
