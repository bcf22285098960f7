/*
 * Each call creates a new observable loyalty card label state preset to the walk-in customer text
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LoyaltyCardLabelStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("Walk-in customer")
}
