package com.garleza.pos.ui.screens.session

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates the initial state of the closing-cash field
internal val closingCashInitializer: () -> MutableState<String> = { mutableStateOf("") }
