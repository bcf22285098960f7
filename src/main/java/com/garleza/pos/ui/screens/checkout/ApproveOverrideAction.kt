/*
 * Runs a pending override's approval callback and then clears the override dialog state, giving
 * the approve button a no-argument callback
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState

internal class ApproveOverrideAction(
    private val pending: PendingCheckoutOverride,
    private val pendingOverrideState: MutableState<PendingCheckoutOverride?>,
    private val supervisorQueryState: MutableState<String>,
    private val supervisorPinState: MutableState<String>,
    private val overrideReasonState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pending.onApproved()
        // The reset only runs after onApproved returns, so an exception thrown there leaves the
        // pending override and entered fields in place
        resetOverrideState(
            pendingOverrideState = pendingOverrideState,
            supervisorQueryState = supervisorQueryState,
            supervisorPinState = supervisorPinState,
            overrideReasonState = overrideReasonState,
        )
    }
}
