package com.garleza.pos.ui.screens.session

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates the initial state of the override-reason field
internal val overrideReasonInitializer: () -> MutableState<String> = { mutableStateOf("Close shift variance") }
