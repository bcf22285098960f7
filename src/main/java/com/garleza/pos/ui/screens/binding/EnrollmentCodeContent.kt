/*
 * Renders an activation-code field and an enroll button; typing writes directly into the caller's
 * activationCode state, and a click sends its current text to screenModel.enrollTerminal.
 */
package com.garleza.pos.ui.screens.binding

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

@Composable
internal fun EnrollmentCodeContent(
    activationCode: MutableState<String>,
    uiState: State<TerminalBindingUiState>,
    screenModel: TerminalBindingViewModel,
) {
    OutlinedTextField(
        value = activationCode.value,
        onValueChange = { activationCode.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = ActivationCodeLabel,
        placeholder = ActivationCodePlaceholder,
        singleLine = true,
    )
    // Enabled only for non-blank input while no enrollment is running, so "   " stays disabled and
    // a second click cannot start a parallel enrollment.
    Button(
        onClick = { screenModel.enrollTerminal(activationCode.value) },
        modifier = Modifier.fillMaxWidth(),
        enabled = activationCode.value.isNotBlank() && !uiState.value.isEnrolling,
    ) {
        // Gets uiState wrapped in a lambda rather than its current value.
        EnrollmentButtonContent { uiState }
    }
}
