/*
 * Reasons a cash drawer opening can be requested for.
 */
package com.garleza.pos.hardware

enum class CashDrawerOpenReason {
    CASH_SALE,
    CASH_REFUND,
    SUPERVISOR_NO_SALE,
    HARDWARE_TEST,
}
