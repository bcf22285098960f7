/*
 * Each call creates a new observable barcode text state that starts as an empty string
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object BarcodeStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
