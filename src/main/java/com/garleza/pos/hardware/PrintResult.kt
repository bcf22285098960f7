package com.garleza.pos.hardware

/**
 * Outcome of a print or cash-drawer command. A Failure's message must be safe to show.
 */
sealed interface PrintResult {
    enum class DeliveryConfirmation {
        DEVICE_CONFIRMED,
        TRANSPORT_ACCEPTED_UNCONFIRMED,
    }

    data class Success(
        val bytesWritten: Int,
        val printerId: String,
        val confirmation: DeliveryConfirmation,
    ) : PrintResult

    class Failure(
        val code: PrinterFailureCode,
        message: String,
        val retryable: Boolean,
    ) : PrintResult {
        val safeMessage: String = message
    }
}
