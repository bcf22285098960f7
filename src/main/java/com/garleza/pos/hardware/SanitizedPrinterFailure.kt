package com.garleza.pos.hardware

/** Printer failure carrying a message that is safe to show. */
internal data class SanitizedPrinterFailure(
    val code: PrinterFailureCode,
    val safeMessage: String,
    val retryable: Boolean,
) {
    /**
     * Only safeMessage becomes the shown message.
     */
    fun toPrintFailure(): PrintResult.Failure =
        PrintResult.Failure(code = code, message = safeMessage, retryable = retryable)
}
