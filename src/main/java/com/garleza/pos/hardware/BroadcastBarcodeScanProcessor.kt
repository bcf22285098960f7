/*
 * Filters raw broadcast scanner intents into BarcodeScanEvent values. It drops intents when
 * scanning is disabled or the action differs, normalizes the payload through
 * BarcodeValueValidator, and suppresses quick repeats. The last accepted value and time persist
 * between accept calls.
 */
package com.garleza.pos.hardware

class BroadcastBarcodeScanProcessor(
    private val configuration: BroadcastScannerConfiguration,
    private val minimumLength: Int = 3,
    private val maximumLength: Int = 128,
    private val duplicateWindowMillis: Long = 750L
) {
    private val validator = BarcodeValueValidator(minimumLength, maximumLength)

    private var lastValue: String? = null
    private var lastAcceptedAtMillis: Long? = null

    init {
        require(minimumLength > 0) { "Minimum barcode length must be positive" }
        require(maximumLength >= minimumLength) {
            "Maximum barcode length must not be less than minimum length"
        }
        require(duplicateWindowMillis >= 0L) { "Duplicate window must not be negative" }
    }

    fun accept(
        action: String?,
        data: String?,
        symbology: String?,
        receivedAtMillis: Long
    ): BarcodeScanEvent? {
        if (!configuration.enabled || action != configuration.action) return null

        val value = validator.normalize(data) ?: return null
        val lastValue = lastValue
        val lastAcceptedAtMillis = lastAcceptedAtMillis
        // With the default 750 ms window, a value accepted at 1000 is dropped if it repeats at
        // 1700 but accepted again at 1800. Rejected repeats do not move the window, and an earlier
        // timestamp is never treated as a duplicate.
        if (lastValue == value &&
            lastAcceptedAtMillis != null &&
            receivedAtMillis >= lastAcceptedAtMillis &&
            receivedAtMillis - lastAcceptedAtMillis <= duplicateWindowMillis
        ) return null

        this.lastValue = value
        this.lastAcceptedAtMillis = receivedAtMillis
        return BarcodeScanEvent(
            value = value,
            source = BarcodeScanSource.BROADCAST_INTENT,
            symbology = symbology?.trim()?.takeIf(String::isNotEmpty)?.take(64),
            receivedAtMillis = receivedAtMillis
        )
    }
}
