package com.garleza.pos.ui.screens.settings

import com.garleza.pos.data.preferences.ConfiguredPrinter
import com.garleza.pos.hardware.BroadcastScannerConfiguration
import com.garleza.pos.hardware.BroadcastScannerFailureCode
import com.garleza.pos.hardware.PrinterDevice

/**
 * Defaults are what the screen shows before every SettingsViewModel source has emitted once.
 */
data class SettingsUiState(
    val terminalCode: String? = null,
    val storeId: Long? = null,
    val syncQueueCount: Int = 0,
    val nfcPresent: Boolean = false,
    val cameraPresent: Boolean = false,
    val bluetoothPresent: Boolean = false,
    val configuredPrinter: ConfiguredPrinter? = null,
    val pairedPrinters: List<PrinterDevice> = emptyList(),
    val usbPrinters: List<PrinterDevice> = emptyList(),
    val printerMessage: String? = null,
    val pendingPrintJobs: Int = 0,
    val batteryPercent: Int? = null,
    val networkType: String = "UNKNOWN",
    val printerReady: Boolean = false,
    val scannerReady: Boolean = false,
    val hidScannerConnected: Boolean = false,
    val cameraScannerPermissionGranted: Boolean = false,
    val cameraScannerValidated: Boolean = false,
    val cameraScannerReady: Boolean = false,
    val broadcastScannerConfiguration: BroadcastScannerConfiguration = BroadcastScannerConfiguration(),
    val broadcastScannerListening: Boolean = false,
    val broadcastScannerValidated: Boolean = false,
    val broadcastScannerLastSymbology: String? = null,
    val broadcastScannerFailureCode: BroadcastScannerFailureCode? = null,
    val currentDeviceProfile: DeviceProfile = DeviceProfile.GENERIC,
    // Nothing in the app turns demo mode on yet.
    val demoModeEnabled: Boolean = false,
)
