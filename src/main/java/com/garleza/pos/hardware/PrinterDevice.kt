package com.garleza.pos.hardware

/**
 * A printer an adapter can offer for selection; id is the value saved as the configured printer.
 */
data class PrinterDevice(
    val id: String,
    val displayName: String,
    val transport: PrinterTransport,
)
