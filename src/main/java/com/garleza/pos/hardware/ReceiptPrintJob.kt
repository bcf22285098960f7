/*
 * Holds one receipt to print: its identifiers, ready-made text and copy kind.
 */
package com.garleza.pos.hardware

data class ReceiptPrintJob(
    val jobId: String,
    val receiptNumber: String,
    val printablePayload: String,
    val copyType: ReceiptCopyType,
)
