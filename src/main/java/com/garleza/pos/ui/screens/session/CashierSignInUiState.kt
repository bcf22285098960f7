/*
 * Immutable snapshot the cashier sign-in screen renders; every field starts null.
 */
package com.garleza.pos.ui.screens.session

import com.garleza.pos.data.preferences.PosCashierIdentity

data class CashierSignInUiState(
    val activeCashier: PosCashierIdentity? = null,
    val terminalCode: String? = null,
    val message: String? = null
)
