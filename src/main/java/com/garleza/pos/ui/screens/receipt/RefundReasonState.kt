/*
 * Each call returns a new Compose String state preset to "Customer return".
 */
package com.garleza.pos.ui.screens.receipt

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object RefundReasonState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("Customer return")
}
