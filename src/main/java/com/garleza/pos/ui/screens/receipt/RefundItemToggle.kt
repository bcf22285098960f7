/*
 * Adds or removes one item id in the shared refund selection when a checkbox changes.
 */
package com.garleza.pos.ui.screens.receipt

import androidx.compose.runtime.MutableState

internal class RefundItemToggle(
    private val itemId: Long,
    private val selectedRefundItemIds: MutableState<Set<Long>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Assigning a new set each time updates the observed state; adding an id that is already
        // present changes nothing.
        selectedRefundItemIds.value = if (checked) {
            selectedRefundItemIds.value + itemId
        } else {
            selectedRefundItemIds.value - itemId
        }
    }
}
