/*
 * Holds one immutable reading of terminal hardware and derives readiness flags from it. Printer
 * readiness comes from the nested PrinterReadiness value, and scanner readiness combines the
 * scanner flags. enrollmentCapabilities flattens raw and derived flags into one named map. The
 * init block validates each instance when it is constructed.
 */
package com.garleza.pos.hardware

/**
 * Current device hardware/capability readiness.
 *
 * This snapshot reports whether required hardware and feature capabilities are
 * available.
 */
data class TerminalHardwareSnapshot(
    val batteryPercent: Int? = null,
    val networkType: String = "UNKNOWN",
    val printer: PrinterReadiness = PrinterReadiness(
        transport = PrinterTransport.NONE,
        configured = false,
        transportAvailable = false,
        deviceAvailable = false,
        failureCode = PrinterFailureCode.NOT_CONFIGURED,
    ),
    val cameraPresent: Boolean = false,
    val cameraScannerPermissionGranted: Boolean = false,
    val cameraScannerValidated: Boolean = false,
    val hidScannerConnected: Boolean = false,
    val broadcastScannerConfigured: Boolean = false,
    val broadcastScannerListening: Boolean = false,
    val integratedScannerReady: Boolean = false,
    val nfcPresent: Boolean = false,
    val bluetoothPresent: Boolean = false,
) {
    val printerReady: Boolean
        get() = printer.ready

    /**
     * The camera only counts when it is present, permitted and validated; any one false flag makes
     * this false.
     */
    val cameraScannerReady: Boolean
        get() = cameraPresent &&
            cameraScannerPermissionGranted &&
            cameraScannerValidated

    /**
     * Any one of the HID, integrated or camera scanner paths is enough; the broadcast scanner
     * flags are not consulted here.
     */
    val scannerReady: Boolean
        get() = hidScannerConnected ||
            integratedScannerReady ||
            cameraScannerReady

    /**
     * linkedMapOf keeps keys in the listed order. The four transport keys compare one
     * printer.transport value, so at most one of them is true.
     */
    fun enrollmentCapabilities(): Map<String, Boolean> =
        linkedMapOf(
            "cameraPresent" to cameraPresent,
            "cameraScannerPermissionGranted" to cameraScannerPermissionGranted,
            "cameraBarcodeScannerValidated" to cameraScannerValidated,
            "cameraBarcodeScanner" to cameraScannerReady,
            "hidBarcodeScanner" to hidScannerConnected,
            "broadcastBarcodeScannerConfigured" to broadcastScannerConfigured,
            "broadcastBarcodeScannerListening" to broadcastScannerListening,
            "integratedBarcodeScanner" to integratedScannerReady,
            "scannerReady" to scannerReady,
            "nfc" to nfcPresent,
            "bluetooth" to bluetoothPresent,
            "receiptPrinterConfigured" to printer.configured,
            "printerReady" to printerReady,
            "bluetoothSppPrinter" to (printer.transport == PrinterTransport.BLUETOOTH_SPP),
            "usbPrinter" to (printer.transport == PrinterTransport.USB),
            "networkPrinter" to (printer.transport == PrinterTransport.NETWORK),
            "vendorPrinterSdk" to (printer.transport == PrinterTransport.VENDOR_SDK),
        )

    init {
        // Null means the level is unknown and passes; 101 or -1 throws IllegalArgumentException.
        require(batteryPercent == null || batteryPercent in 0..100) {
            "Battery percentage must be between 0 and 100"
        }
        // The default "UNKNOWN" passes, while "" or "  " throws.
        require(networkType.isNotBlank()) { "Network type is required" }
    }
}
