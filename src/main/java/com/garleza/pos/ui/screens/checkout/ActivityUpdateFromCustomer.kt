/*
 * Callback that stores customer activity loaded after CustomerSelected picks a customer,
 * overwriting the previous value, including with null.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import com.garleza.pos.model.PosCustomerActivitySummary

internal class ActivityUpdateFromCustomer(
    private val customerActivityState: MutableState<PosCustomerActivitySummary?>,
) : (PosCustomerActivitySummary?) -> Unit {
    override fun invoke(activity: PosCustomerActivitySummary?) {
        customerActivityState.value = activity
    }
}
