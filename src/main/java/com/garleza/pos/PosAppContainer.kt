/*
 * Builds the point-of-sale app's object graph from one Application, connecting storage, sign-in,
 * the HTTP API, the offline-first repository, receipt printing, barcode scanning and terminal
 * enrollment. Kotlin runs property initializers in declaration order, so each property may only
 * use the ones above it; for example, apiClient needs oidcSessionManager and
 * terminalRequestProofProvider to exist already. The database, preferences store, device key store
 * and API client are single instances shared by several components. Printer components read the
 * configured printer through suspend lambdas, so they get the stored value whenever they call
 * them.
 */
package com.garleza.pos

import android.app.Application
import com.garleza.pos.api.HttpPosApiClient
import com.garleza.pos.auth.OidcSessionManager
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.data.repository.OfflineFirstPosRepository
import com.garleza.pos.data.repository.PosRepository
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.hardware.AndroidBroadcastBarcodeScanner
import com.garleza.pos.hardware.AndroidCameraBarcodeScannerCapability
import com.garleza.pos.hardware.AndroidTerminalHardwareMonitor
import com.garleza.pos.hardware.ReceiptPrinterRouter
import com.garleza.pos.hardware.StatusCapableBuiltInPrinter
import com.garleza.pos.hardware.TransportReceiptPrinter
import com.garleza.pos.printer.AndroidUsbPrinterPlatform
import com.garleza.pos.printer.BluetoothEscPosPrinter
import com.garleza.pos.printer.NetworkEscPosPrinter
import com.garleza.pos.printer.ReceiptPrintService
import com.garleza.pos.printer.UsbEscPosPrinter
import com.garleza.pos.security.AndroidDeviceKeyStore
import com.garleza.pos.security.AndroidTerminalRequestProofProvider
import com.garleza.pos.sync.PosSyncScheduler
import com.garleza.pos.terminal.TerminalEnrollmentManager
import kotlinx.coroutines.flow.first

class PosAppContainer(application: Application) {
    /**
     * The same database instance is used by the proof provider, the repository and the receipt
     * print service.
     */
    val database = PosDatabase.getInstance(application)
    val preferencesStore = PosPreferencesStore(application)
    val oidcSessionManager = OidcSessionManager(
        application,
        // A run points the issuer and the API (below) at local stand-ins through these settings.
        System.getProperty("pos.oidcIssuer") ?: "https://auth.retail-demo.example/realms/retail",
        BuildConfig.OIDC_CLIENT_ID,
        BuildConfig.OIDC_REDIRECT_URI,
    )
    val deviceKeyStore = AndroidDeviceKeyStore()
    /**
     * Uses the same key store instance that the enrollment manager gets below.
     */
    val terminalRequestProofProvider = AndroidTerminalRequestProofProvider(database.terminalBindingDao(), deviceKeyStore)
    /**
     * The token lambda calls freshAccessToken each time the client invokes it, so no token is
     * fetched while the container is being built.
     */
    val apiClient = HttpPosApiClient(
        baseUrl = System.getProperty("pos.apiBaseUrl") ?: "https://pos-api.retail-demo.example",
        tokenProvider = { oidcSessionManager.freshAccessToken() },
        terminalRequestProofProvider = terminalRequestProofProvider,
    )
    val syncScheduler = PosSyncScheduler(application)
    /**
     * The type is declared as the PosRepository interface, so callers and the enrollment manager
     * rely only on that contract.
     */
    val posRepository: PosRepository = OfflineFirstPosRepository(
        database = database,
        preferences = preferencesStore,
        api = apiClient,
        // Only a positive id is passed on; otherwise null.
        organizationId = BuildConfig.POS_ORGANIZATION_ID.takeIf { it > 0L },
        syncScheduler = syncScheduler,
    )
    private val bluetoothReceiptPrinter = BluetoothEscPosPrinter(application, preferencesStore)
    /**
     * Each call takes the first value from the configuredPrinter flow.
     */
    private val networkReceiptPrinter = NetworkEscPosPrinter({ preferencesStore.configuredPrinter.first() })
    val usbReceiptPrinter = UsbEscPosPrinter({ preferencesStore.configuredPrinter.first() }, AndroidUsbPrinterPlatform(application))
    private val builtInReceiptPrinter = StatusCapableBuiltInPrinter(null)
    /**
     * The four transports are passed in this list order. The selector returns null when no printer
     * is configured, because the safe call on first() yields null.
     */
    val receiptPrinter = ReceiptPrinterRouter(
        listOf<TransportReceiptPrinter>(bluetoothReceiptPrinter, usbReceiptPrinter, networkReceiptPrinter, builtInReceiptPrinter),
        { preferencesStore.configuredPrinter.first()?.transport },
    )
    val receiptPrintService = ReceiptPrintService(database, receiptPrinter)
    val broadcastBarcodeScanner = AndroidBroadcastBarcodeScanner(application, preferencesStore.broadcastScannerConfiguration)
    val cameraBarcodeScannerCapability = AndroidCameraBarcodeScannerCapability(application)
    /**
     * The monitor is given the router rather than the individual printers.
     */
    val terminalHardwareMonitor = AndroidTerminalHardwareMonitor(application, receiptPrinter, broadcastBarcodeScanner, cameraBarcodeScannerCapability)
    /**
     * Enrollment shares the key store, the API client and the repository that are built above.
     */
    val terminalEnrollmentManager = TerminalEnrollmentManager(
        context = application,
        keyStore = deviceKeyStore,
        api = apiClient,
        repository = posRepository,
        hardwareMonitor = terminalHardwareMonitor,
    )
}
