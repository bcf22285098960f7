package com.garleza.pos.hardware

/**
 * Adapter to a terminal's built-in printer through its vendor SDK.
 */
interface BuiltInPrinterBridge {
    val descriptor: Descriptor

    suspend fun status(): BuiltInPrinterStatus

    suspend fun print(job: ReceiptPrintJob): BuiltInPrintOutcome

    data class Descriptor(
        val adapterId: String,
        val displayName: String,
    )
}
