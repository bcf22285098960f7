/*
 * Callback that stores each new barcode text in the shared Compose state holder.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState

internal class BarcodeSetter(
    private val barcode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        barcode.value = value
    }
}
