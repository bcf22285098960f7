/*
 * Callback that writes each edited unit price text into the shared Compose state.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState

internal class UnitPriceSetter(
    private val unitPrice: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        unitPrice.value = value
    }
}
