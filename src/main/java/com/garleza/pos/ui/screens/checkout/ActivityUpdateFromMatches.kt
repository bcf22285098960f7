/*
 * Callback handed to loadCustomerActivity when a search returns exactly one match; it writes the
 * delivered activity, null included, into shared state.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import com.garleza.pos.model.PosCustomerActivitySummary

internal class ActivityUpdateFromMatches(
    private val customerActivityState: MutableState<PosCustomerActivitySummary?>,
) : (PosCustomerActivitySummary?) -> Unit {
    override fun invoke(activity: PosCustomerActivitySummary?) {
        customerActivityState.value = activity
    }
}
