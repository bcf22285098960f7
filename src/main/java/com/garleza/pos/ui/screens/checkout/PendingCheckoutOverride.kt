/*
 * Pairs override prompt text and a basket snapshot string with an onApproved callback, visible
 * only within its module.
 */
package com.garleza.pos.ui.screens.checkout

internal data class PendingCheckoutOverride(
    val title: String,
    val message: String,
    val actionType: String,
    val defaultReason: String,
    val basketSnapshot: String,
    val confirmLabel: String,
    val onApproved: () -> Unit
)
