package com.garleza.pos.hardware

/**
 * Thrown when printers cannot be listed; the message is safe to show.
 */
class PrinterAccessException(
    val code: PrinterFailureCode,
    message: String,
) : Exception(message)
