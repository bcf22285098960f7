/*
 * Wraps a Boolean Compose state as a (Boolean) -> Unit callback that stores each passed value.
 */
package com.garleza.pos.ui.screens.receipt

import androidx.compose.runtime.MutableState

private class ReturnToStockSetter(
    private val returnToStock: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = setReturnToStock(returnToStock, value)
}

private fun setReturnToStock(returnToStock: MutableState<Boolean>, value: Boolean) {
    // Assigning value notifies Compose so readers of this state recompose.
    returnToStock.value = value
}
