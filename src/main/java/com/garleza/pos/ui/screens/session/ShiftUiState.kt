/*
 * State the shift screen shows: terminal, cashier name, session and notice, all nullable.
 */
package com.garleza.pos.ui.screens.session

import com.garleza.pos.db.CashierSessionEntity

data class ShiftUiState(
    val terminalCode: String? = null,
    val cashierName: String? = null,
    val session: CashierSessionEntity? = null,
    val message: String? = null
)
