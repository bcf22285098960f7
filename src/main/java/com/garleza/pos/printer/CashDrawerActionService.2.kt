package com.garleza.pos.printer

import com.garleza.pos.db.CashDrawerActionEntity
import com.garleza.pos.db.CashDrawerActionReason
import com.garleza.pos.db.CashDrawerActionStatus
import com.garleza.pos.hardware.CashDrawerOpenReason

/**
 * Builds the operator text for a recorded drawer action. successPrefix is prepended for every
 * status, including FAILED and REQUESTED.
 */
internal fun CashDrawerActionEntity.operatorMessage(successPrefix: String): String =
    when (status) {
        CashDrawerActionStatus.DEVICE_CONFIRMED ->
            "$successPrefix The drawer device confirmed one open command."
        CashDrawerActionStatus.SENT_UNCONFIRMED ->
            "$successPrefix One drawer pulse was sent; this transport cannot confirm that the drawer opened."
        CashDrawerActionStatus.FAILED ->
            "$successPrefix ${safeMessage ?: "The drawer did not confirm an open command."}"
        // REQUESTED means no outcome was recorded, so the operator is told to inspect the drawer
        // before retrying.
        CashDrawerActionStatus.REQUESTED ->
            "$successPrefix The drawer outcome is unknown. Inspect it before taking another action."
    }

private fun CashDrawerActionReason.toHardwareReason(): CashDrawerOpenReason = when (this) {
    CashDrawerActionReason.CASH_SALE -> CashDrawerOpenReason.CASH_SALE
    CashDrawerActionReason.CASH_REFUND -> CashDrawerOpenReason.CASH_REFUND
    CashDrawerActionReason.SUPERVISOR_NO_SALE -> CashDrawerOpenReason.SUPERVISOR_NO_SALE
}
