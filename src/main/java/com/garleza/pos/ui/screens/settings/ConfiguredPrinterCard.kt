/*
 * Renders the receipt-printer settings section as a stateless composable. The three network fields
 * show caller-held text and report edits through callbacks, and every button forwards to a caller
 * lambda without doing work itself. Enabled states and "(selected)" labels are derived on each
 * recomposition from configuredPrinter, canSelectPaired and pendingPrintJobs, so the caller
 * changes the card only by passing new values. Paired and USB printers become one button each,
 * matched against the saved printer by both id and transport.
 */
package com.garleza.pos.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garleza.pos.data.preferences.ConfiguredPrinter
import com.garleza.pos.hardware.PrinterDevice
import com.garleza.pos.hardware.PrinterPaperWidth
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.SectionCard

/**
 * The text fields are owned by the caller, which keeps typed entries across recomposition.
 */
@Composable
@Suppress("FunctionName")
internal fun ConfiguredPrinterCard(
    hostValue: String,
    onHostChange: (String) -> Unit,
    portValue: String,
    onPortChange: (String) -> Unit,
    nameValue: String,
    onNameChange: (String) -> Unit,
    detail: String?,
    configuredPrinter: ConfiguredPrinter?,
    pairedPrinters: List<PrinterDevice>,
    usbPrinters: List<PrinterDevice>,
    canSelectPaired: Boolean,
    pendingPrintJobs: Int,
    onSavePrinter: () -> Unit,
    onClearPrinter: () -> Unit,
    onSelectPrinter: (PrinterDevice) -> Unit,
    onRefresh: () -> Unit,
    onUseJ9Printer: () -> Unit,
    onSelectPaperWidth: (PrinterPaperWidth) -> Unit,
    onToggleCashDrawer: () -> Unit,
    onTestCashDrawer: () -> Unit,
    onRetryPrintJobs: () -> Unit,
    onPrintTestPage: () -> Unit,
) {
    SectionCard(
        title = "Receipt printer",
        subtitle = "Generic Bluetooth, USB-host printer-class, or private-LAN ESC/POS, plus installed device adapters. The selected transport is stored with the printer.",
        tone = AccentTone.Brand,
    ) {
        // The status message row appears only when detail is non-null.
        detail?.let { message ->
            Text(message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text("Local-network raw TCP printer", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
        // Host text is forwarded exactly as typed; nothing here trims or validates it.
        OutlinedTextField(
            value = hostValue,
            onValueChange = onHostChange,
            label = { Text("Printer IP address") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Non-digits are dropped and the text is cut to five characters before the caller sees it,
        // so "91a00x99" arrives as "91009"; no port range is enforced here, so "99999" also
        // passes.
        OutlinedTextField(
            value = portValue,
            onValueChange = { onPortChange(it.filter(Char::isDigit).take(5)) },
            label = { Text("Port (usually 9100)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = nameValue,
            onValueChange = onNameChange,
            label = { Text("Receipt printer display name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            "Use a static or reserved LAN address and the printer's ESC/POS raw port, commonly 9100. Public internet addresses are rejected.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The caller passes the raw field text unparsed, so host and port checks belong to
        // configureNetworkPrinter.
        Button(
            onClick = onSavePrinter,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Select selected raw-TCP printer")
        }
        Button(
            onClick = onRefresh,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Discover paired Bluetooth printers")
        }
        // The button is never disabled, because the card does not check whether this device has a
        // built-in printer.
        Button(
            onClick = onUseJ9Printer,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Use the built-in printer")
        }
        // A device counts as selected only when both id and transport equal the saved printer's,
        // so the same id reached over another transport stays selectable. Paired entries also need
        // canSelectPaired, and the selected one is disabled so it cannot be chosen again.
        pairedPrinters.forEach { printer ->
            val alreadySelected = configuredPrinter?.id == printer.id &&
                configuredPrinter.transport == printer.transport
            Button(
                onClick = { onSelectPrinter(printer) },
                enabled = canSelectPaired && !alreadySelected,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(printer.displayLabel(isSelected = alreadySelected))
            }
        }
        Text(
            "USB discovery accepts only a printer-class interface with a bulk output endpoint. Selecting one opens Android's temporary device-access prompt; approval ends when the printer is disconnected.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // USB entries use the same match but ignore canSelectPaired, so any USB entry that is not
        // the saved printer stays enabled.
        usbPrinters.forEach { printer ->
            val alreadySelected = configuredPrinter?.id == printer.id &&
                configuredPrinter.transport == printer.transport
            Button(
                onClick = { onSelectPrinter(printer) },
                enabled = !alreadySelected,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(printer.displayLabel(isSelected = alreadySelected))
            }
        }
        Text("Paper profile", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
        // One button per PrinterPaperWidth entry, in declaration order; only the entry equal to
        // the saved printer's paperWidth is labelled selected and disabled.
        PrinterPaperWidth.entries.forEach { paperWidth ->
            val selected = configuredPrinter?.paperWidth == paperWidth
            Button(
                onClick = { onSelectPaperWidth(paperWidth) },
                // Only offered once a printer with a paper profile is configured.
                enabled = configuredPrinter?.paperWidth != null && !selected,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(paperWidth.displayLabel(isSelected = selected))
            }
        }
        Text(
            "Cash drawer pulses are disabled by default and are not retried. Enable only after confirming a printer-driven RJ11/RJ12 drawer is connected.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Disabled until a printer is saved. The label reads "Disable cash drawer" only when
        // cashDrawerEnabled is true, so with no printer it shows a greyed-out "Enable cash
        // drawer".
        Button(
            onClick = onToggleCashDrawer,
            enabled = configuredPrinter != null,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(if (configuredPrinter?.cashDrawerEnabled == true) "Disable cash drawer" else "Enable cash drawer")
        }
        // Enabled only when the saved printer has the drawer switched on, which also implies a
        // printer is saved.
        Button(
            onClick = onTestCashDrawer,
            enabled = configuredPrinter?.cashDrawerEnabled == true,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Test-pulse selected drawer (single manual attempt)")
        }
        // Needs both a saved printer and at least one pending job; with pendingPrintJobs at 0 it
        // stays greyed out even when a printer is set.
        Button(
            onClick = onRetryPrintJobs,
            enabled = configuredPrinter != null && pendingPrintJobs > 0,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Retry queued and failed receipts")
        }
        Button(
            onClick = onPrintTestPage,
            enabled = configuredPrinter != null,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Print self-contained test receipt")
        }
        // Always enabled, even when nothing is saved.
        Button(
            onClick = onClearPrinter,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Forget saved equipment")
        }
    }
}

/**
 * Joins the display name and the transport's own label with " · ". The if-expression is the right
 * operand of +, so an unselected device gets an empty suffix.
 */
private fun PrinterDevice.displayLabel(isSelected: Boolean): String =
    "$displayName · ${transport.displayLabel()}" + if (isSelected) " (selected)" else ""

/**
 * Shows width and line capacity, e.g. millimeters 58 and charactersPerLine 32 give "58 mm (32
 * columns)", with " (selected)" added for the saved profile.
 */
private fun PrinterPaperWidth.displayLabel(isSelected: Boolean): String =
    "$millimeters mm ($charactersPerLine columns)" + if (isSelected) " (selected)" else ""
