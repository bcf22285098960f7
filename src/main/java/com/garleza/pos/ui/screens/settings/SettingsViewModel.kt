/*
 * Backs the settings screen of the POS terminal: it reads and saves the receipt printer, paper
 * width, cash-drawer flag and broadcast-scanner contract, and reports terminal, sync and
 * peripheral health. Each user action launches a coroutine on viewModelScope that calls the
 * container's printer, print-service, scanner, monitor or enrollment objects, then writes results
 * to the preferences store or to private MutableStateFlows. Those flows, the repository and
 * preferences flows, and the scanner status flows are merged by combine into the single uiState
 * that the screen collects. The printerMessage flow is the screen's one status line, so whichever
 * action finishes last sets the text shown. Most actions end by taking a fresh hardware snapshot,
 * so readiness flags follow each printer or scanner change.
 */
package com.garleza.pos.ui.screens.settings

import android.app.Application
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garleza.pos.PosApplication
import com.garleza.pos.data.preferences.ConfiguredPrinter
import com.garleza.pos.hardware.BroadcastScannerConfiguration
import com.garleza.pos.hardware.PrintResult
import com.garleza.pos.hardware.PrinterAccessException
import com.garleza.pos.hardware.PrinterDevice
import com.garleza.pos.hardware.PrinterPaperWidth
import com.garleza.pos.hardware.PrinterTransport
import com.garleza.pos.hardware.TerminalHardwareSnapshot
import com.garleza.pos.printer.NetworkPrinterEndpoint
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast requires the app's Application class to be PosApplication; any other Application
     * fails here with a ClassCastException when the view model is created.
     */
    private val container = (application as PosApplication).container
    private val repository = container.posRepository
    private val preferences = container.preferencesStore
    private val printer = container.receiptPrinter
    private val usbPrinter = container.usbReceiptPrinter
    private val printService = container.receiptPrintService
    private val broadcastScanner = container.broadcastBarcodeScanner
    private val cameraScanner = container.cameraBarcodeScannerCapability
    private val hardwareMonitor = container.terminalHardwareMonitor
    private val terminalEnrollmentManager = container.terminalEnrollmentManager
    private val packageManager = application.packageManager

    /**
     * Holds the last successful device listing of every transport; uiState later splits it into
     * USB and non-USB lists. A failed refresh leaves the previous list in place.
     */
    private val pairedPrinters = MutableStateFlow<List<PrinterDevice>>(emptyList())
    /**
     * Null means no status line; every action replaces the previous text rather than appending to
     * it.
     */
    private val printerMessage = MutableStateFlow<String?>(null)
    /**
     * Stays null until the hardware monitor returns its first snapshot, and uiState falls back to
     * defaults and system features while it is null.
     */
    private val hardwareSnapshot = MutableStateFlow<TerminalHardwareSnapshot?>(null)

    /**
     * Property initializers and init blocks run in declaration order, so this block sits after
     * hardwareSnapshot, which the launched refresh writes to.
     */
    init {
        refreshHardwareHealth()
    }

    /**
     * Combine emits only after all five sources have emitted at least once, then re-emits whenever
     * any one of them changes, always pairing the latest values.
     */
    private val runtimeState = combine(
        repository.activeBinding,
        repository.pendingSyncJobs,
        preferences.configuredPrinter,
        printService.pendingJobs,
        preferences.broadcastScannerConfiguration,
    ) { storeBinding, syncQueue, savedPrinter, printQueue, scannerConfiguration ->
        RuntimeState(
            terminalCode = storeBinding?.terminalCode,
            storeId = storeBinding?.storeId,
            syncQueueCount = syncQueue,
            configuredPrinter = savedPrinter,
            pendingPrintJobs = printQueue,
            broadcastScannerConfiguration = scannerConfiguration,
        )
    }

    /**
     * Pairs two flows into one so that the uiState combine below stays within the five-flow typed
     * overload.
     */
    private val hardwareState = combine(hardwareSnapshot, cameraScanner.status) { snapshot, cameraStatus ->
        snapshot to cameraStatus
    }

    /**
     * Until every input has emitted, collectors see the default SettingsUiState();
     * WhileSubscribed(5_000) keeps the upstream combine running for five seconds after the last
     * collector leaves, so short gaps do not restart it.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        runtimeState,
        pairedPrinters,
        printerMessage,
        hardwareState,
        broadcastScanner.status,
    ) { runtime, paired, message, hardwareState, broadcastStatus ->
        val (hardware, cameraStatus) = hardwareState
        // The scanner counts as ready when any one source is ready: a connected HID scanner, a
        // ready broadcast receiver or a ready camera scanner. Without a snapshot the network type
        // reads "UNKNOWN" and printerReady is false.
        SettingsUiState(
            terminalCode = runtime.terminalCode,
            storeId = runtime.storeId,
            syncQueueCount = runtime.syncQueueCount,
            // Without a hardware snapshot yet, fall back to the declared system features.
            nfcPresent = hardware?.nfcPresent ?: packageManager.hasSystemFeature(PackageManager.FEATURE_NFC),
            cameraPresent = cameraStatus.cameraPresent,
            bluetoothPresent = hardware?.bluetoothPresent ?: packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH),
            configuredPrinter = runtime.configuredPrinter,
            pairedPrinters = paired.filterNot { it.transport == PrinterTransport.USB },
            usbPrinters = paired.filter { it.transport == PrinterTransport.USB },
            printerMessage = message,
            pendingPrintJobs = runtime.pendingPrintJobs,
            batteryPercent = hardware?.batteryPercent,
            networkType = hardware?.networkType ?: "UNKNOWN",
            printerReady = hardware?.printerReady == true,
            scannerReady = hardware?.hidScannerConnected == true || broadcastStatus.ready || cameraStatus.ready,
            hidScannerConnected = hardware?.hidScannerConnected == true,
            cameraScannerPermissionGranted = cameraStatus.permissionGranted,
            cameraScannerValidated = cameraStatus.validated,
            cameraScannerReady = cameraStatus.ready,
            broadcastScannerConfiguration = runtime.broadcastScannerConfiguration,
            broadcastScannerListening = broadcastStatus.listening,
            broadcastScannerValidated = broadcastStatus.validated,
            broadcastScannerLastSymbology = broadcastStatus.lastSymbology,
            broadcastScannerFailureCode = broadcastStatus.failureCode,
            // Only a terminal with the built-in printer adapter lists a VENDOR_SDK printer.
            currentDeviceProfile = if (paired.any { it.transport == PrinterTransport.VENDOR_SDK }) DeviceProfile.J9 else DeviceProfile.GENERIC,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = SettingsUiState(),
    )

    /**
     * Results are written on success only; on failure the old pairedPrinters list stays and only
     * the message changes.
     */
    fun refreshPairedPrinters() {
        viewModelScope.launch {
            runCatching { printer.pairedDevices() }
                .onSuccess {
                    pairedPrinters.value = it
                    // For example, a listing of three devices gives "Found 3 compatible receipt
                    // printer(s)."; an empty list gives the guidance text.
                    printerMessage.value = if (it.isEmpty()) {
                        "No compatible receipt printers were found. Pair Bluetooth, connect a USB printer-class device, configure LAN, or install a qualified device adapter."
                    } else {
                        "Found ${it.size} compatible receipt printer(s)."
                    }
                }
                .onFailure {
                    // Only a PrinterAccessException has its own message shown; any other failure
                    // gets the fixed generic text.
                    printerMessage.value =
                        if (it is PrinterAccessException) it.message else "Unable to list compatible receipt printers."
                }
        }
    }

    /**
     * A USB device must get Android access before it is saved. The saved entry keeps the current
     * paper width, or 58 mm when no printer was saved, and always has the cash drawer turned off.
     */
    fun selectPrinter(device: PrinterDevice) {
        viewModelScope.launch {
            if (device.transport == PrinterTransport.USB) {
                printerMessage.value = "Waiting for Android USB-printer access approval."
                // An exception thrown while asking for permission counts as a refusal, so nothing
                // is saved.
                val granted = runCatching { usbPrinter.ensurePermission(device.id) }.getOrDefault(false)
                if (!granted) {
                    printerMessage.value =
                        "USB printer access was not granted. Reconnect the printer or select it again and approve Android access."
                    refreshHardwareHealthNow()
                    return@launch
                }
            }
            // first() reads the saved printer once, so the paper width carries over to the newly
            // selected device.
            val current = preferences.configuredPrinter.first()
            preferences.setConfiguredPrinter(
                ConfiguredPrinter(
                    id = device.id,
                    displayName = device.displayName,
                    transport = device.transport,
                    paperWidth = current?.paperWidth ?: PrinterPaperWidth.MM_58,
                    cashDrawerEnabled = false,
                )
            )
            // The snapshot is taken after saving, so printerReady describes the newly selected
            // printer.
            refreshHardwareHealthNow()
            printerMessage.value = "${device.displayName} is the active receipt printer."
        }
    }

    /**
     * Selects the built-in printer the VENDOR_SDK adapter lists; a build without its bridge lists
     * none.
     */
    fun configureJ9BuiltInPrinter() {
        viewModelScope.launch {
            // A listing failure becomes an empty list, so it ends in the "not installed" message
            // rather than an error.
            val builtIn = runCatching { printer.pairedDevices() }.getOrDefault(emptyList())
                .firstOrNull { it.transport == PrinterTransport.VENDOR_SDK }
            if (builtIn == null) {
                printerMessage.value = "A supported built-in printer adapter is not installed on this build."
                return@launch
            }
            // selectPrinter starts its own coroutine, so this call returns at once and the USB
            // check, saving and message happen in that later coroutine.
            selectPrinter(builtIn)
        }
    }

    /**
     * Parsing and building the entry happen inside runCatching, so a bad port or a
     * NetworkPrinterEndpoint.create failure saves nothing. A new network printer defaults to 80 mm
     * when no printer was saved before.
     */
    fun configureNetworkPrinter(host: String, portText: String, displayName: String) {
        viewModelScope.launch {
            runCatching {
                // For example, " 9100 " trims and parses to 9100, while "abc" or a blank field
                // throws the "Enter a valid raw TCP printer port." error.
                val port = portText.trim().toIntOrNull()
                    ?: throw IllegalArgumentException("Enter a valid raw TCP printer port.")
                val endpoint = NetworkPrinterEndpoint.create(host, port)
                val current = preferences.configuredPrinter.first()
                ConfiguredPrinter(
                    id = endpoint.id,
                    displayName = displayName.trim().ifBlank { "Network receipt printer" },
                    transport = PrinterTransport.NETWORK,
                    paperWidth = current?.paperWidth ?: PrinterPaperWidth.MM_80,
                    cashDrawerEnabled = false,
                )
            }.onSuccess { configured ->
                preferences.setConfiguredPrinter(configured)
                // If listing fails, still show the newly configured printer.
                pairedPrinters.value = runCatching { printer.pairedDevices() }.getOrElse {
                    // The fallback list holds only the configured network printer, built from the
                    // saved id, name and transport.
                    listOf(PrinterDevice(configured.id, configured.displayName, configured.transport))
                }
                refreshHardwareHealthNow()
                printerMessage.value =
                    "${configured.displayName} is configured. Print one test receipt and verify the paper output."
            }.onFailure {
                // Only messages starting with "Enter a valid" or "Raw printer port" reach the
                // user; any other failure text, or a null message, becomes the fixed host-and-port
                // hint.
                printerMessage.value = it.message
                    ?.takeIf { message -> message.startsWith("Enter a valid") || message.startsWith("Raw printer port") }
                    ?: "Enter a valid local printer hostname or IPv4 address and raw TCP port."
            }
        }
    }

    /**
     * Clearing removes the saved printer; pairedPrinters is kept, so the device lists do not
     * change.
     */
    fun clearPrinter() {
        viewModelScope.launch {
            preferences.clearConfiguredPrinter()
            refreshHardwareHealthNow()
            printerMessage.value = "Receipt printer selection cleared."
        }
    }

    /**
     * Paper width is stored on the saved printer, so it needs a saved printer first.
     */
    fun selectPaperWidth(paperWidth: PrinterPaperWidth) {
        viewModelScope.launch {
            val current = preferences.configuredPrinter.first()
            if (current == null) {
                printerMessage.value = "Choose a receipt printer before selecting its paper profile."
                return@launch
            }
            // copy changes only the width; id, transport and cash-drawer flag stay as saved.
            preferences.setConfiguredPrinter(current.copy(paperWidth = paperWidth))
            printerMessage.value =
                "Receipt layout set to ${paperWidth.millimeters} mm (${paperWidth.charactersPerLine} columns)."
        }
    }

    /**
     * Stores the flag on the saved printer only; no hardware refresh follows because the printer
     * itself is unchanged.
     */
    fun setCashDrawerEnabled(enabled: Boolean) {
        viewModelScope.launch {
            val current = preferences.configuredPrinter.first()
            if (current == null) {
                printerMessage.value = "Choose a receipt printer before configuring a cash drawer."
                return@launch
            }
            preferences.setConfiguredPrinter(current.copy(cashDrawerEnabled = enabled))
            printerMessage.value = if (enabled) {
                "Cash-drawer testing enabled for this printer. Confirm the RJ11/RJ12 wiring before sending a pulse."
            } else {
                "Cash-drawer commands disabled."
            }
        }
    }

    /**
     * Each field is trimmed before the configuration is built. Any exception thrown while building
     * it leads to the fixed format message, and nothing is saved.
     */
    fun configureBroadcastScanner(
        enabled: Boolean,
        action: String,
        category: String,
        dataExtra: String,
        symbologyExtra: String,
    ) {
        viewModelScope.launch {
            runCatching {
                BroadcastScannerConfiguration(
                    enabled = enabled,
                    action = action.trim(),
                    category = category.trim(),
                    dataExtra = dataExtra.trim(),
                    symbologyExtra = symbologyExtra.trim(),
                )
            }.onSuccess {
                // The snapshot is taken after saving, so it reflects the updated scanner contract.
                preferences.setBroadcastScannerConfiguration(it)
                refreshHardwareHealthNow()
                printerMessage.value = if (enabled) {
                    "Scanner broadcasts enabled. Send a test scan to validate this exact intent contract."
                } else {
                    "Scanner broadcasts disabled."
                }
            }.onFailure {
                printerMessage.value =
                    "Enter a valid scanner action and data-extra key using letters, digits, dots, dashes or underscores."
            }
        }
    }

    /**
     * Reports what the broadcast receiver has seen for the saved contract; nothing is saved here,
     * and the trigger (for example "manual") does not change the check.
     */
    fun discoverBroadcastScanner(trigger: String) {
        // A refresh failure is swallowed here, and the message still comes from the broadcast
        // status.
        viewModelScope.launch {
            runCatching { refreshHardwareHealthNow() }
            // The status is read once. The checks run in order, so a registration failure wins
            // over ready, and ready wins over listening-only.
            val status = broadcastScanner.status.value
            printerMessage.value = when {
                status.failureCode != null -> "The scanner broadcast receiver could not be registered."
                status.ready -> "Scanner broadcasts are listening and a valid test scan was received."
                status.listening -> "Scanner broadcasts are listening. Send a test scan to validate this exact intent contract."
                else -> "Scanner broadcasts are not enabled. Enable the broadcast scanner first."
            }
        }
    }

    /**
     * The message is set before the refresh, so a later refresh exception still leaves the print
     * result on screen.
     */
    fun printTest() {
        viewModelScope.launch {
            val result = printService.printTest()
            // Both when blocks cover every case: success splits on whether the printer itself
            // confirmed output, and failure shows the result's safeMessage.
            printerMessage.value = when (result) {
                is PrintResult.Success -> when (result.confirmation) {
                    PrintResult.DeliveryConfirmation.DEVICE_CONFIRMED ->
                        "The printer confirmed the test receipt (${result.bytesWritten} bytes)."
                    PrintResult.DeliveryConfirmation.TRANSPORT_ACCEPTED_UNCONFIRMED ->
                        "Test bytes were sent, but this printer cannot confirm paper output. Check the paper receipt."
                }
                is PrintResult.Failure -> result.safeMessage
            }
            refreshHardwareHealthNow()
        }
    }

    fun testCashDrawer() {
        // Success means one drawer pulse was sent, with no confirmation that the drawer opened.
        viewModelScope.launch {
            val result = printService.testCashDrawer()
            printerMessage.value = when (result) {
                is PrintResult.Success -> "Cash-drawer test pulse sent once."
                is PrintResult.Failure -> result.safeMessage
            }
            refreshHardwareHealthNow()
        }
    }

    /**
     * The message branches run in order on the retry counts. For example, attempted 3, confirmed
     * 1, unconfirmed 1 and remaining 1 falls to the last branch: "Confirmed 1, sent unconfirmed 1;
     * 1 receipt(s) still need attention."
     */
    fun retryPrintQueue() {
        viewModelScope.launch {
            val result = printService.retryOutstanding()
            printerMessage.value = when {
                result.attempted == 0 -> "There are no outstanding print jobs."
                result.remaining == 0 && result.submittedUnconfirmed == 0 ->
                    "The printer confirmed ${result.deviceConfirmed} queued receipt(s)."
                result.remaining == 0 ->
                    "Sent ${result.submittedUnconfirmed} receipt(s) without device confirmation; verify paper output before reprinting."
                else ->
                    "Confirmed ${result.deviceConfirmed}, sent unconfirmed ${result.submittedUnconfirmed}; ${result.remaining} receipt(s) still need attention."
            }
            refreshHardwareHealthNow()
        }
    }

    /**
     * The heartbeat follows a fresh snapshot. Its Boolean result tells enrolled from not enrolled,
     * and an exception from either step gives the retry message.
     */
    fun publishHardwareHealth() {
        viewModelScope.launch {
            runCatching {
                refreshHardwareHealthNow()
                terminalEnrollmentManager.publishHeartbeat()
            }.onSuccess { published ->
                printerMessage.value = if (published) {
                    "Device and peripheral health published to POS support."
                } else {
                    "Enroll this terminal before publishing device health."
                }
            }.onFailure {
                printerMessage.value = "Device health could not be published. It will retry during the next sync."
            }
        }
    }

    /**
     * Fire-and-forget refresh used at start-up, where no caller can show an error.
     */
    private fun refreshHardwareHealth() {
        viewModelScope.launch {
            // Failures are ignored; the UI falls back to system feature checks.
            runCatching { refreshHardwareHealthNow() }
        }
    }

    /**
     * Exceptions from the monitor reach the caller; the screen learns of a new snapshot through
     * the hardwareSnapshot flow.
     */
    private suspend fun refreshHardwareHealthNow() {
        hardwareSnapshot.value = hardwareMonitor.snapshot()
    }

    /**
     * Bundles the five repository and preferences values, so uiState's combine takes them as one
     * input.
     */
    private data class RuntimeState(
        val terminalCode: String?,
        val storeId: Long?,
        val syncQueueCount: Int,
        val configuredPrinter: ConfiguredPrinter?,
        val pendingPrintJobs: Int,
        val broadcastScannerConfiguration: BroadcastScannerConfiguration,
    )
}
