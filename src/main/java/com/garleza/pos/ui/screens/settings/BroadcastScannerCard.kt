package com.garleza.pos.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.SectionCard

/**
 * Settings list item for the broadcast scanner adapter. Field edits only go to the caller's
 * callbacks. Nothing reaches the view model until a button is pressed, and the caller then sends
 * all four current field values as typed, with no trimming or empty check here.
 */
@Composable
internal fun BroadcastScannerCard(
    action: String,
    onActionChange: (String) -> Unit,
    category: String,
    onCategoryChange: (String) -> Unit,
    dataExtra: String,
    onDataExtraChange: (String) -> Unit,
    symbologyExtra: String,
    onSymbologyExtraChange: (String) -> Unit,
    discoveryDetail: String?,
    uiState: SettingsUiState,
    onDiscover: () -> Unit,
    onSave: () -> Unit,
    onClear: () -> Unit,
) {
    // A failure code takes precedence over the listening flag, so a failed registration reads
    // as failed even if listening is still set. The disable button follows the applied
    // configuration in uiState, not the text fields. Enable stays clickable, so edited values
    // can be re-applied.
    SectionCard(
        title = "Integrated scanner broadcast",
        subtitle = "Configure the exact foreground broadcast contract exposed by a managed handheld scanner service. This remains vendor- and country-neutral.",
        tone = AccentTone.Brand,
        content = {
            if (discoveryDetail != null) {
                // Shown only when the state carries a message; when it is null, the card
                // starts directly with the fields.
                Text(
                    text = discoveryDetail,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            OutlinedTextField(
                value = action,
                onValueChange = onActionChange,
                label = { Text("Broadcast action") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            OutlinedTextField(
                value = category,
                onValueChange = onCategoryChange,
                label = { Text("Broadcast category") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            OutlinedTextField(
                value = dataExtra,
                onValueChange = onDataExtraChange,
                label = { Text("Data extra key") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            OutlinedTextField(
                value = symbologyExtra,
                onValueChange = onSymbologyExtraChange,
                label = { Text("Symbology extra key") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            MetricRow(
                label = "Foreground receiver",
                value = if (uiState.broadcastScannerFailureCode != null
                ) "Registration failed" else if (uiState.broadcastScannerListening) "Listening" else "Stopped"
            )
            MetricRow(
                label = "Adapter validation",
                value = if (uiState.broadcastScannerValidated) "Valid scan received" else "Test scan required"
            )
            MetricRow(
                label = "Last symbology",
                value = uiState.broadcastScannerLastSymbology ?: "Not reported"
            )
            Text(
                text = "The receiver runs only while an authenticated POS activity is in the foreground. A configured adapter is not reported ready until a valid test scan is received; scan values are not stored in settings.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Button(
                onClick = onDiscover,
                modifier = Modifier.fillMaxWidth(),
                content = { Text("Check broadcast scanner") }
            )
            Button(
                onClick = onSave,
                modifier = Modifier.fillMaxWidth(),
                content = { Text("Enable broadcast scanner") }
            )
            Button(
                onClick = onClear,
                modifier = Modifier.fillMaxWidth(),
                enabled = uiState.broadcastScannerConfiguration.enabled,
                content = { Text("Disable broadcast scanner") }
            )
        }
    )
}
