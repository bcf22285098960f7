/*
 * Callback that stores the chosen shelf value in the shared Compose state holder.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState

internal class SelectedShelfSetter(
    private val selectedShelf: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        selectedShelf.value = value
    }
}
