package com.garleza.pos.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.SectionCard

// Settings list item for the broadcast scanner adapter.
internal class ScannerSettingsItem(
    private val scannerAction: MutableState<String>,
    private val scannerCategory: MutableState<String>,
    private val scannerDataExtra: MutableState<String>,
    private val scannerSymbologyExtra: MutableState<String>,
    private val uiState: State<SettingsUiState>,
    private val screenModel: SettingsViewModel
) {
    /**
     * Extension on LazyItemScope, so it is invoked from inside a lazy list item. Field edits only
     * update the MutableStates owned by the caller. Nothing reaches the view model until a button
     * is pressed, and each button then sends all four current field values as typed, with no
     * trimming or empty check here.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // A failure code takes precedence over the listening flag, so a failed registration reads
        // as failed even if listening is still set. The disable button follows the applied
        // configuration in uiState, not the text fields. Enable stays clickable, so edited values
        // can be re-applied. Each onValueChange lambda is remembered per state object, giving the
        // fields a stable callback across recompositions.
        SectionCard(
            title = "Integrated scanner broadcast",
            subtitle = "Configure the exact foreground broadcast contract exposed by a managed handheld scanner service. This remains vendor- and country-neutral.",
            tone = AccentTone.Brand,
            content = {
                val message = uiState.value.printerMessage
                if (message != null) {
                    // Shown only when the state carries a message; when it is null, the card
                    // starts directly with the fields.
                    Text(
                        text = message,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                val onScannerActionChange = remember(scannerAction) {
                    { it: String -> scannerAction.value = it }
                }
                OutlinedTextField(
                    value = scannerAction.value,
                    onValueChange = onScannerActionChange,
                    label = { Text("Broadcast action") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                val onScannerCategoryChange = remember(scannerCategory) {
                    { it: String -> scannerCategory.value = it }
                }
                OutlinedTextField(
                    value = scannerCategory.value,
                    onValueChange = onScannerCategoryChange,
                    label = { Text("Broadcast category") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                val onScannerDataExtraChange = remember(scannerDataExtra) {
                    { it: String -> scannerDataExtra.value = it }
                }
                OutlinedTextField(
                    value = scannerDataExtra.value,
                    onValueChange = onScannerDataExtraChange,
                    label = { Text("Data extra key") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                val onScannerSymbologyExtraChange = remember(scannerSymbologyExtra) {
                    { it: String -> scannerSymbologyExtra.value = it }
                }
                OutlinedTextField(
                    value = scannerSymbologyExtra.value,
                    onValueChange = onScannerSymbologyExtraChange,
                    label = { Text("Symbology extra key") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                MetricRow(
                    label = "Foreground receiver",
                    value = if (uiState.value.broadcastScannerFailureCode != null
                    ) "Registration failed" else if (uiState.value.broadcastScannerListening) "Listening" else "Stopped"
                )
                MetricRow(
                    label = "Adapter validation",
                    value = if (uiState.value.broadcastScannerValidated) "Valid scan received" else "Test scan required"
                )
                MetricRow(
                    label = "Last symbology",
                    value = uiState.value.broadcastScannerLastSymbology ?: "Not reported"
                )
                Text(
                    text = "The receiver runs only while an authenticated POS activity is in the foreground. A configured adapter is not reported ready until a valid test scan is received; scan values are not stored in settings.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Button(
                    onClick = {
                        screenModel.configureBroadcastScanner(
                            enabled = true,
                            action = scannerAction.value,
                            category = scannerCategory.value,
                            dataExtra = scannerDataExtra.value,
                            symbologyExtra = scannerSymbologyExtra.value
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text("Enable broadcast scanner") }
                )
                Button(
                    onClick = {
                        screenModel.configureBroadcastScanner(
                            enabled = false,
                            action = scannerAction.value,
                            category = scannerCategory.value,
                            dataExtra = scannerDataExtra.value,
                            symbologyExtra = scannerSymbologyExtra.value
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = uiState.value.broadcastScannerConfiguration.enabled,
                    content = { Text("Disable broadcast scanner") }
                )
            }
        )
    }
}
