/*
 * States that BuiltInPrinterBridge.status() returns for a terminal's built-in printer.
 */
package com.garleza.pos.hardware

enum class BuiltInPrinterStatus {
    READY,
    BUSY,
    PAPER_OUT,
    COVER_OPEN,
    OFFLINE,
    UNKNOWN,
}
