package com.garleza.pos.ui.screens.binding

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Hyphens and spaces are dropped when the code is normalised, so the grouped form is accepted.
 */
internal val ActivationCodePlaceholder: @Composable () -> Unit = { Text("XXXX-XXXX-XXXX") }
