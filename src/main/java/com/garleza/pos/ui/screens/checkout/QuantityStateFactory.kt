/*
 * Each call creates a new observable quantity state, held as text and preset to "1"
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object QuantityStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("1")
}
