package com.garleza.pos.ui.screens.settings

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.garleza.pos.hardware.PrinterPaperWidth
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.SectionCard

/**
 * Reads uiState.value throughout, so the section recomposes on every state change. The text fields
 * are owned by the caller, which keeps typed entries across recomposition.
 */
@Composable
@Suppress("FunctionName")
internal fun ReceiptPrinterSection(
    screenModel: SettingsViewModel,
    uiState: State<SettingsUiState>,
    networkPrinterHost: MutableState<String>,
    networkPrinterPort: MutableState<String>,
    networkPrinterName: MutableState<String>,
    bluetoothPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    context: Context,
) {
    SectionCard(
        title = "Receipt printer",
        subtitle = "Generic Bluetooth, USB-host printer-class, or private-LAN ESC/POS, plus installed device adapters. The selected transport is stored with the printer.",
        tone = AccentTone.Brand,
    ) {
        uiState.value.printerMessage?.let { message ->
            Text(message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text("Local-network raw TCP printer", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
        OutlinedTextField(
            value = networkPrinterHost.value,
            onValueChange = { networkPrinterHost.value = it },
            label = { Text("Printer IP address") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = networkPrinterPort.value,
            onValueChange = { networkPrinterPort.value = it.filter(Char::isDigit).take(5) },
            label = { Text("Port (usually 9100)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = networkPrinterName.value,
            onValueChange = { networkPrinterName.value = it },
            label = { Text("Receipt printer display name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            "Use a static or reserved LAN address and the printer's ESC/POS raw port, commonly 9100. Public internet addresses are rejected.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Passes the raw field text unparsed, so host and port checks belong to addNetworkPrinter.
        Button(
            onClick = {
                screenModel.addNetworkPrinter(
                    host = networkPrinterHost.value,
                    port = networkPrinterPort.value,
                    deviceName = networkPrinterName.value,
                )
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Select selected raw-TCP printer")
        }
        Button(
            onClick = { bluetoothPermissionLauncher.launch(requiredBluetoothPermissions()) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Discover paired Bluetooth printers")
        }
        Text(
            "USB discovery accepts only a printer-class interface with a bulk output endpoint. Selecting one opens Android's temporary device-access prompt; approval ends when the printer is disconnected.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        uiState.value.pairedPrinters.forEach { printer ->
            val alreadySelected = uiState.value.configuredPrinter?.id == printer.id &&
                uiState.value.configuredPrinter?.transport == printer.transport
            Button(
                onClick = {
                    screenModel.selectPrinter(
                        deviceId = printer.id,
                        deviceName = printer.name,
                        transport = printer.transport,
                    )
                },
                enabled = !alreadySelected,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(printer.displayLabel(isSelected = alreadySelected))
            }
        }
        Text("Paper profile", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
        PrinterPaperWidth.entries.forEach { paperWidth ->
            val selected = uiState.value.configuredPrinter?.paperWidth == paperWidth
            Button(
                onClick = { screenModel.setConfiguredPrinterPaperWidth(paperWidth) },
                // Only offered once a printer with a paper profile is configured.
                enabled = uiState.value.configuredPrinter?.paperWidth != null && !selected,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(paperWidth.displayLabel(isSelected = selected))
            }
        }
        Button(
            onClick = screenModel::toggleConfiguredPrinterAutoCut,
            enabled = uiState.value.configuredPrinter != null,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Toggle automatic paper cut")
        }
        Text(
            "Cash drawer pulses are disabled by default and are not retried. Enable only after confirming a printer-driven RJ11/RJ12 drawer is connected.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Button(
            onClick = {
                val nextPin = if (uiState.value.configuredPrinter?.selectedDrawerPin() == 2) 1 else 2
                screenModel.setConfiguredPrinterDrawerPin(nextPin)
            },
            enabled = uiState.value.configuredPrinter != null,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Shows connector 1 when no printer is configured, matching the label's fallback.
            Text("Select drawer connector: ${uiState.value.configuredPrinter?.selectedDrawerPin() ?: 1}")
        }
        Button(
            onClick = screenModel::testConfiguredPrinterCashDrawer,
            enabled = uiState.value.configuredPrinter?.cashDrawerEnabled == true,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Test-pulse selected drawer (single manual attempt)")
        }
        Button(
            onClick = screenModel::retryPrintJobs,
            enabled = uiState.value.configuredPrinter != null && uiState.value.pendingPrintJobs > 0,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Retry queued and failed receipts")
        }
        Button(
            onClick = screenModel::printSelfContainedTestPage,
            enabled = uiState.value.configuredPrinter != null,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Print self-contained test receipt")
        }
        // Always enabled, even when nothing is saved.
        Button(
            onClick = { screenModel.clearPrinter() },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Forget saved equipment")
        }
    }
}
