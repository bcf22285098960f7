package com.garleza.pos.ui.screens.session

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates the initial state of the opening-float field
internal val openingFloatInitializer: () -> MutableState<String> = { mutableStateOf("0.00") }
