package com.garleza.pos.ui.screens.binding

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * The state is read through the lambda, so only this label recomposes when isEnrolling changes.
 */
@Composable
internal fun EnrollmentButtonContent(uiState: () -> State<TerminalBindingUiState>) {
    Text(if (uiState().value.isEnrolling) "Enrolling…" else "Enroll")
}
