/*
 * Each invocation returns a new Compose Boolean state that starts as false.
 */
package com.garleza.pos.ui.screens.receipt

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ReturnToStockState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
