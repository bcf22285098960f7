/*
 * Holds one saved printer setup. It defaults to Bluetooth SPP transport and 58 mm paper, with the
 * cash drawer disabled.
 */
package com.garleza.pos.data.preferences

import com.garleza.pos.hardware.PrinterPaperWidth
import com.garleza.pos.hardware.PrinterTransport

data class ConfiguredPrinter(
    val id: String,
    val displayName: String,
    val transport: PrinterTransport = PrinterTransport.BLUETOOTH_SPP,
    val paperWidth: PrinterPaperWidth = PrinterPaperWidth.MM_58,
    val cashDrawerEnabled: Boolean = false,
)
