/*
 * Each call creates a new observable supervisor query text state, initially an empty string
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SupervisorQueryStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
