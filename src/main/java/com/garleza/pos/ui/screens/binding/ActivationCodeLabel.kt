package com.garleza.pos.ui.screens.binding

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ActivationCodeLabel: @Composable () -> Unit = { Text("Activation code") }
