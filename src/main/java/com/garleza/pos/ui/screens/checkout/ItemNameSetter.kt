/*
 * Callback that copies each edited item name into the shared Compose state.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState

internal class ItemNameSetter(
    private val itemName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        itemName.value = value
    }
}
