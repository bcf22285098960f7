/*
 * Callback that writes each edited quantity text into the shared Compose state.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState

internal class QuantitySetter(
    private val quantity: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        quantity.value = value
    }
}
