/*
 * Lists the reasons a cash drawer action can be requested.
 */
package com.garleza.pos.db

enum class CashDrawerActionReason {
    CASH_SALE,
    CASH_REFUND,
    SUPERVISOR_NO_SALE
}
