/*
 * Carries one accepted barcode scan with its source and receipt time.
 */
package com.garleza.pos.hardware

data class BarcodeScanEvent(
    val value: String,
    val source: BarcodeScanSource,
    val symbology: String? = null,
    val receivedAtMillis: Long
)
