package com.garleza.pos.hardware

/**
 * State of the broadcast scanner receiver. A new configuration starts a fresh status, so a scan
 * must arrive again before the scanner counts as validated.
 */
data class BroadcastScannerStatus(
    val configuration: BroadcastScannerConfiguration = BroadcastScannerConfiguration(),
    val isRegistered: Boolean = false,
    val hasReceivedScan: Boolean = false,
    val lastScanAtMillis: Long? = null,
    val lastSymbology: String? = null,
    val failureCode: BroadcastScannerFailureCode? = null,
) {
    val configured: Boolean
        get() = configuration.enabled

    val listening: Boolean
        get() = configured && isRegistered

    val validated: Boolean
        get() = hasReceivedScan

    val ready: Boolean
        get() = listening && validated && failureCode == null
}
