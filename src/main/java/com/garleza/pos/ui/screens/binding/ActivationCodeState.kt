/*
 * Holds the typed activation code as a string state that starts empty.
 */
package com.garleza.pos.ui.screens.binding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * rememberSaveable keeps the text across recomposition and activity recreation.
 */
val ActivationCodeState: @Composable () -> MutableState<String> =
    { rememberSaveable { mutableStateOf("") } }
