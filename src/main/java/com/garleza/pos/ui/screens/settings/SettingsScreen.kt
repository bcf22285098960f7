/*
 * Builds the settings screen as one lazy column of cards that read from the SettingsViewModel's
 * uiState flow and send user actions back to view model methods. Scanner and network printer text
 * fields are kept as local drafts in saveable state, seeded from uiState, and reach the view model
 * only when the user saves or clears. A printer refresh first checks the runtime Bluetooth
 * permissions and may launch a request whose result triggers a second refresh. Small helpers
 * supply the permission list for the running Android version and readable labels for printer
 * transports.
 */
package com.garleza.pos.ui.screens.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garleza.pos.hardware.PrinterTransport
import com.garleza.pos.printer.NetworkPrinterEndpoint

@Composable
fun SettingsScreen(
    screenModel: SettingsViewModel = viewModel(),
) {
    // Each new uiState emission recomposes the screen, and the cards below read it directly.
    val uiState by screenModel.uiState.collectAsState()
    // The context is captured here so the refresh callback can check runtime permissions outside
    // composition.
    val context = LocalContext.current
    // The stored action is the remember key. When the view model's saved configuration changes,
    // the draft is reset to it; otherwise typed text survives recomposition and configuration
    // changes.
    var scannerAction by rememberSaveable(uiState.broadcastScannerConfiguration.action) {
        mutableStateOf(uiState.broadcastScannerConfiguration.action)
    }
    var scannerDataExtra by rememberSaveable(uiState.broadcastScannerConfiguration.dataExtra) {
        mutableStateOf(uiState.broadcastScannerConfiguration.dataExtra)
    }
    var scannerCategory by rememberSaveable(uiState.broadcastScannerConfiguration.category) {
        mutableStateOf(uiState.broadcastScannerConfiguration.category)
    }
    var scannerSymbologyExtra by rememberSaveable(uiState.broadcastScannerConfiguration.symbologyExtra) {
        mutableStateOf(uiState.broadcastScannerConfiguration.symbologyExtra)
    }
    // A printer id that fails to parse becomes null instead of throwing, so the fields below fall
    // back to an empty host and port 9100.
    val configuredNetworkEndpoint = uiState.configuredPrinter
        ?.takeIf { it.transport == PrinterTransport.NETWORK }
        ?.let { printer -> runCatching { NetworkPrinterEndpoint.parse(printer.id) }.getOrNull() }
    // The host, port and name drafts are all keyed on the configured printer id. Selecting a
    // different printer reseeds them, while editing never overwrites itself.
    var networkPrinterHost by rememberSaveable(uiState.configuredPrinter?.id) {
        mutableStateOf(configuredNetworkEndpoint?.host.orEmpty())
    }
    var networkPrinterPort by rememberSaveable(uiState.configuredPrinter?.id) {
        // The port stays as text. With no parseable network endpoint it defaults to "9100"; an
        // endpoint with port 9101 would prefill "9101".
        mutableStateOf(configuredNetworkEndpoint?.port?.toString() ?: "9100")
    }
    // The name is prefilled only for a NETWORK printer. A configured USB printer, for example,
    // leaves this field empty.
    var networkPrinterName by rememberSaveable(uiState.configuredPrinter?.id) {
        mutableStateOf(
            uiState.configuredPrinter
                ?.takeIf { it.transport == PrinterTransport.NETWORK }
                ?.displayName
                .orEmpty(),
        )
    }
    // The callback refreshes only when every returned grant is true. An empty result map also
    // passes all(), so it refreshes too.
    val bluetoothPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        if (grants.values.all { it }) {
            screenModel.refreshPairedPrinters()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            DeviceHardwareCard(uiState = uiState, onPublishHealth = screenModel::publishHardwareHealth)
        }
        item {
            DeviceConfigCard(uiState = uiState)
        }
        item {
            DemoPreviewCard(
                demoModeEnabled = uiState.demoModeEnabled,
            )
        }
        item {
            // Save and clear both send the current draft values, and only the enabled flag differs
            // between them.
            BroadcastScannerCard(
                action = scannerAction,
                onActionChange = { scannerAction = it },
                category = scannerCategory,
                onCategoryChange = { scannerCategory = it },
                dataExtra = scannerDataExtra,
                onDataExtraChange = { scannerDataExtra = it },
                symbologyExtra = scannerSymbologyExtra,
                onSymbologyExtraChange = { scannerSymbologyExtra = it },
                discoveryDetail = uiState.printerMessage,
                uiState = uiState,
                onDiscover = { screenModel.discoverBroadcastScanner(trigger = "manual") },
                onSave = {
                    screenModel.configureBroadcastScanner(
                        enabled = true,
                        action = scannerAction,
                        dataExtra = scannerDataExtra,
                        category = scannerCategory,
                        symbologyExtra = scannerSymbologyExtra,
                    )
                },
                onClear = {
                    screenModel.configureBroadcastScanner(
                        enabled = false,
                        action = scannerAction,
                        dataExtra = scannerDataExtra,
                        category = scannerCategory,
                        symbologyExtra = scannerSymbologyExtra,
                    )
                },
            )
        }
        item {
            // Paired printers can be picked only in demo mode or on the J9 device profile. The
            // cash drawer toggle gets a State from rememberUpdatedState, so it reads the latest
            // uiState even if it was created during an earlier composition.
            ConfiguredPrinterCard(
                hostValue = networkPrinterHost,
                onHostChange = { networkPrinterHost = it },
                portValue = networkPrinterPort,
                onPortChange = { networkPrinterPort = it },
                nameValue = networkPrinterName,
                onNameChange = { networkPrinterName = it },
                detail = uiState.printerMessage,
                configuredPrinter = uiState.configuredPrinter,
                pairedPrinters = uiState.pairedPrinters,
                usbPrinters = uiState.usbPrinters,
                canSelectPaired = uiState.demoModeEnabled || uiState.currentDeviceProfile === DeviceProfile.J9,
                pendingPrintJobs = uiState.pendingPrintJobs,
                onSavePrinter = {
                    // The raw field text goes to the view model, which checks host and port.
                    screenModel.configureNetworkPrinter(
                        host = networkPrinterHost,
                        portText = networkPrinterPort,
                        displayName = networkPrinterName,
                    )
                },
                onClearPrinter = screenModel::clearPrinter,
                onSelectPrinter = screenModel::selectPrinter,
                onRefresh = { refreshPrintersWithPermission(screenModel, bluetoothPermissionLauncher, context) },
                onUseJ9Printer = screenModel::configureJ9BuiltInPrinter,
                onSelectPaperWidth = screenModel::selectPaperWidth,
                onToggleCashDrawer = ToggleCashDrawerAction(screenModel, rememberUpdatedState(uiState)),
                onTestCashDrawer = screenModel::testCashDrawer,
                onRetryPrintJobs = screenModel::retryPrintQueue,
                onPrintTestPage = screenModel::printTest,
            )
        }
        item {
            ManualBarcodeCard()
        }
        item {
            SoftPosAndWebDownloadCard()
        }
    }
}

// Refreshes right away and, on Android 12+, asks for any missing Bluetooth permissions;
// the launcher callback refreshes again once they are all granted.
private fun refreshPrintersWithPermission(
    screenModel: SettingsViewModel,
    bluetoothPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    context: Context,
) {
    // Only permissions not yet granted are collected, so granted ones are never asked for again.
    val missingPermissions = requiredBluetoothPermissions().filter { permission ->
        ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
    }

    // The refresh runs before any request, so a refresh is attempted even while permissions are
    // still missing.
    screenModel.refreshPairedPrinters()
    if (missingPermissions.isNotEmpty()) {
        // On versions below Android 12 the required list is empty, so this launch never happens
        // there.
        bluetoothPermissionLauncher.launch(missingPermissions.toTypedArray())
    }
}

/**
 * BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API level 31 (Android 12,
 * S), so older versions need nothing at runtime.
 */
internal fun requiredBluetoothPermissions(): Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    } else {
        emptyArray()
    }

/**
 * The when has no else branch. Adding a PrinterTransport value will not compile until it gets a
 * label here.
 */
internal fun PrinterTransport.displayLabel(): String = when (this) {
    PrinterTransport.BLUETOOTH_SPP -> "Bluetooth ESC/POS"
    PrinterTransport.USB -> "USB ESC/POS"
    PrinterTransport.NETWORK -> "Network ESC/POS"
    PrinterTransport.VENDOR_SDK -> "Built-in printer SDK"
    // NONE is shown when no printer transport is set.
    PrinterTransport.NONE -> "Not configured"
}
