/*
 * Each call creates a new observable selected shelf state, preset to the "All Items" label
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedShelfStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("All Items")
}
