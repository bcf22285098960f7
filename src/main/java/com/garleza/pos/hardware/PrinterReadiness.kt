/*
 * Describes whether a printer on a given transport can be used.
 */
package com.garleza.pos.hardware

data class PrinterReadiness(
    val transport: PrinterTransport,
    val configured: Boolean,
    val transportAvailable: Boolean,
    val deviceAvailable: Boolean,
    val deviceId: String? = null,
    val displayName: String? = null,
    val failureCode: PrinterFailureCode? = null,
) {
    /**
     * True only when all three flags hold and no failure code is set.
     */
    val ready: Boolean
        get() = configured && transportAvailable && deviceAvailable && failureCode == null
}
