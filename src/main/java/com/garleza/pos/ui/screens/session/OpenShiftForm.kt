/*
 * Card for starting a shift. It shows the bound cashier, edits the opening float through a
 * MutableState the caller owns, and on press hands the raw float text to openSession.
 */
package com.garleza.pos.ui.screens.session

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.SectionCard
import com.garleza.pos.ui.common.orDash

@Composable
internal fun OpenShiftForm(
    openingFloat: MutableState<String>,
    screenModel: ShiftViewModel,
    uiState: State<ShiftUiState>
) {
    SectionCard(
        title = "Open shift",
        subtitle = "Enter the opening float in the drawer to start a cashier session on this terminal.",
        tone = AccentTone.Positive
    ) {
        MetricRow("Cashier", uiState.value.cashierName.orDash())
        // The text lives in the caller's state, so the typed float lasts as long as the caller
        // keeps that state. Each keystroke replaces the value with no filtering, and no keyboard
        // type is set.
        OutlinedTextField(
            value = openingFloat.value,
            onValueChange = { v -> openingFloat.value = v },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Opening float") },
            singleLine = true
        )
        // The raw text goes to the view model, which parses it and reports a bad amount.
        Button(
            onClick = { screenModel.openSession(openingFloat.value) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Open shift")
        }
    }
}
