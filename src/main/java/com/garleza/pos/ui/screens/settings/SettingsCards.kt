/*
 * Read-only settings cards that turn SettingsUiState fields, or a single flag, into titled
 * SectionCards of label/value MetricRows. Only the hardware card takes a callback, for publishing
 * device health. The last two cards carry only a title and subtitle.
 */
package com.garleza.pos.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.SectionCard
import com.garleza.pos.ui.common.orDash

/**
 * Formats flags as "Yes" or "No" for MetricRow values.
 */
private fun Boolean.yesNo(): String = if (this) "Yes" else "No"

/**
 * The latest hardware snapshot; publishing sends it to POS support as a heartbeat.
 */
@Composable
internal fun DeviceHardwareCard(uiState: SettingsUiState, onPublishHealth: () -> Unit) {
    // The tone is Positive only when both printer and scanner are ready; if either is false, e.g.
    // printer ready but scanner not, it is Warning.
    SectionCard(
        title = "Device hardware",
        subtitle = "Peripheral and capability readiness of this terminal.",
        tone = if (uiState.printerReady && uiState.scannerReady) AccentTone.Positive else AccentTone.Warning,
    ) {
        // A null battery reading shows "Unknown"; 57 shows "57%".
        MetricRow(label = "Battery", value = uiState.batteryPercent?.let { "$it%" } ?: "Unknown")
        MetricRow(label = "Network", value = uiState.networkType)
        MetricRow(label = "Receipt printer ready", value = uiState.printerReady.yesNo())
        MetricRow(label = "Scanner ready", value = uiState.scannerReady.yesNo())
        MetricRow(label = "HID scanner connected", value = uiState.hidScannerConnected.yesNo())
        MetricRow(label = "Camera", value = uiState.cameraPresent.yesNo())
        MetricRow(label = "Camera scanner permission", value = uiState.cameraScannerPermissionGranted.yesNo())
        MetricRow(label = "Camera scanner validated", value = uiState.cameraScannerValidated.yesNo())
        MetricRow(label = "Camera scanner ready", value = uiState.cameraScannerReady.yesNo())
        MetricRow(label = "NFC", value = uiState.nfcPresent.yesNo())
        MetricRow(label = "Bluetooth", value = uiState.bluetoothPresent.yesNo())
        Button(onClick = onPublishHealth, modifier = Modifier.fillMaxWidth()) {
            Text("Publish device health")
        }
    }
}

@Composable
internal fun DeviceConfigCard(uiState: SettingsUiState) {
    SectionCard(
        title = "Device configuration",
        subtitle = "The terminal binding and the work still queued on this device.",
        tone = AccentTone.Neutral,
    ) {
        MetricRow(label = "Terminal", value = uiState.terminalCode.orDash())
        // The safe call keeps a missing storeId as null for orDash, instead of turning it into the
        // string "null".
        MetricRow(label = "Store", value = uiState.storeId?.toString().orDash())
        // Queue counts default to 0 in SettingsUiState, so they show "0" until a value arrives.
        MetricRow(label = "Sync queue", value = uiState.syncQueueCount.toString())
        MetricRow(label = "Print queue", value = uiState.pendingPrintJobs.toString())
    }
}

@Composable
internal fun DemoPreviewCard(demoModeEnabled: Boolean) {
    SectionCard(
        title = "Demo preview",
        subtitle = "Demo mode lets paired printers be selected on any device.",
        tone = AccentTone.Neutral,
    ) {
        MetricRow(label = "Demo mode", value = if (demoModeEnabled) "On" else "Off")
    }
}

@Composable
internal fun ManualBarcodeCard() {
    // The empty content lambda leaves a card with only its title and subtitle.
    SectionCard(
        title = "Manual barcode entry",
        subtitle = "Without a ready scanner, type the barcode into the checkout lookup field.",
        tone = AccentTone.Neutral,
    ) {}
}

@Composable
internal fun SoftPosAndWebDownloadCard() {
    SectionCard(
        title = "SoftPOS and web download",
        subtitle = "Not available on this build.",
        tone = AccentTone.Neutral,
    ) {}
}
