/*
 * Each call creates a new observable override reason state, preset to the line removal text
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object OverrideReasonStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("Line removal")
}
