package com.garleza.pos.ui.screens.session

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Creates the initial state of the supervisor PIN field
internal val supervisorPinInitializer: () -> MutableState<String> = { mutableStateOf("") }
