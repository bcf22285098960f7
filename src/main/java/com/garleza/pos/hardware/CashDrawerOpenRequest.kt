/*
 * Pairs a request identifier with the reason a cash drawer should open.
 */
package com.garleza.pos.hardware

data class CashDrawerOpenRequest(
    val requestId: String,
    val reason: CashDrawerOpenReason
)
