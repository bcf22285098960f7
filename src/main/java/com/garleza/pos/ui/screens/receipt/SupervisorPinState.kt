/*
 * Each invocation returns a new, initially empty Compose String state.
 */
package com.garleza.pos.ui.screens.receipt

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SupervisorPinState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
