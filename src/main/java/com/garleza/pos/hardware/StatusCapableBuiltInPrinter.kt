/*
 * Adapts an optional built-in printer bridge to the receipt-printer interface: it lists the
 * device, reports readiness and prints receipts, reading the bridge's status before each print.
 * With no bridge, each call returns an unsupported or unavailable result instead of throwing.
 * Status values and bridge print failures both pass through private extension mappings that yield
 * a failure code, a user-facing message and a retry flag. Cancellation exceptions are always
 * rethrown, while any other exception from the bridge becomes a connection or write failure.
 */
package com.garleza.pos.hardware

import java.util.concurrent.CancellationException

/**
 * A null bridge means no adapter is installed. Every device id here is "built-in:" plus the
 * adapter id, so the same id appears in the device list, readiness and successful prints.
 */
internal class StatusCapableBuiltInPrinter(
    private val bridge: BuiltInPrinterBridge?,
) : TransportReceiptPrinter {
    override val transport: PrinterTransport = PrinterTransport.VENDOR_SDK

    override suspend fun pairedDevices(): List<PrinterDevice> {
        val installedBridge = bridge
        return if (installedBridge != null) {
            // At most one device is ever listed, built from the bridge's descriptor.
            listOf(
                PrinterDevice(
                    id = "built-in:${installedBridge.descriptor.adapterId}",
                    displayName = installedBridge.descriptor.displayName,
                    transport = transport,
                ),
            )
        } else {
            emptyList()
        }
    }

    override suspend fun readiness(): PrinterReadiness {
        val installedBridge = bridge ?: return unavailableReadiness()
        // A failed status read still counts as a configured, reachable transport; only
        // deviceAvailable turns false.
        val status = try {
            installedBridge.status()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            // The adapter is installed, so configured and transportAvailable stay true; only the
            // status read failed.
            return PrinterReadiness(
                transport = transport,
                configured = true,
                transportAvailable = true,
                deviceAvailable = false,
                deviceId = "built-in:${installedBridge.descriptor.adapterId}",
                displayName = installedBridge.descriptor.displayName,
                failureCode = PrinterFailureCode.CONNECTION_FAILED,
            )
        }
        // Only OFFLINE clears deviceAvailable. PAPER_OUT, for example, reports the device as
        // available with failureCode PAPER_OUT, and READY yields a null failure code.
        val failure = status.failure()
        return PrinterReadiness(
            transport = transport,
            configured = true,
            transportAvailable = true,
            deviceAvailable = status != BuiltInPrinterStatus.OFFLINE,
            deviceId = "built-in:${installedBridge.descriptor.adapterId}",
            displayName = installedBridge.descriptor.displayName,
            failureCode = failure?.code,
        )
    }

    override suspend fun print(job: ReceiptPrintJob): PrintResult {
        val installedBridge = bridge ?: return unsupportedFailure()
        // The status is checked before submitting, so a known bad state such as COVER_OPEN returns
        // its mapped retryable failure and the job never reaches the bridge.
        val status = try {
            installedBridge.status()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            // A status read that throws is retryable because no print request has been sent yet.
            return PrintResult.Failure(
                code = PrinterFailureCode.CONNECTION_FAILED,
                message = "The built-in printer status is unavailable.",
                retryable = true,
            )
        }
        status.failure()?.let { return it.toPrintFailure() }
        val outcome = try {
            installedBridge.print(job)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            // An exception from print becomes a non-retryable WRITE_FAILED with the same message
            // and retry flag as the UNKNOWN mapping.
            return PrintResult.Failure(
                code = PrinterFailureCode.WRITE_FAILED,
                message = "The built-in printer could not confirm the request.",
                retryable = false,
            )
        }

        // Both success variants pass bytesAccepted through unchanged and differ only in the
        // confirmation level. A Failed outcome uses the same failure table as the status check.
        return when (outcome) {
            is BuiltInPrintOutcome.Completed -> PrintResult.Success(
                bytesWritten = outcome.bytesAccepted,
                printerId = "built-in:${installedBridge.descriptor.adapterId}",
                confirmation = PrintResult.DeliveryConfirmation.DEVICE_CONFIRMED,
            )

            is BuiltInPrintOutcome.SubmittedUnconfirmed -> PrintResult.Success(
                bytesWritten = outcome.bytesAccepted,
                printerId = "built-in:${installedBridge.descriptor.adapterId}",
                confirmation = PrintResult.DeliveryConfirmation.TRANSPORT_ACCEPTED_UNCONFIRMED,
            )

            is BuiltInPrintOutcome.Failed -> outcome.reason.failure().toPrintFailure()
        }
    }

    /**
     * The request is never forwarded to the bridge, whether or not one is installed.
     */
    override suspend fun openCashDrawer(request: CashDrawerOpenRequest): PrintResult {
        return PrintResult.Failure(
            code = PrinterFailureCode.UNSUPPORTED,
            message = "The built-in printer does not support a cash drawer.",
            retryable = false,
        )
    }

    /**
     * Without a bridge there is no device id or name, and the transport is reported as unavailable.
     */
    private fun unavailableReadiness(): PrinterReadiness {
        // configured stays true even without a bridge, while transportAvailable is false and no
        // device id or name is set.
        return PrinterReadiness(
            transport = transport,
            configured = true,
            transportAvailable = false,
            deviceAvailable = false,
            failureCode = PrinterFailureCode.UNSUPPORTED,
        )
    }

    private fun unsupportedFailure(): PrintResult.Failure {
        return PrintResult.Failure(
            code = PrinterFailureCode.UNSUPPORTED,
            message = "A supported built-in printer adapter is not installed on this build.",
            retryable = false,
        )
    }
}

/**
 * READY is the only status that maps to null, which both readiness and print treat as "no
 * failure". The other statuses reuse the print-failure table so that both paths give the same
 * message.
 */
private fun BuiltInPrinterStatus.failure(): SanitizedPrinterFailure? = when (this) {
    BuiltInPrinterStatus.READY -> null
    BuiltInPrinterStatus.BUSY -> BuiltInPrintFailure.BUSY.failure()
    BuiltInPrinterStatus.PAPER_OUT -> BuiltInPrintFailure.PAPER_OUT.failure()
    BuiltInPrinterStatus.COVER_OPEN -> BuiltInPrintFailure.COVER_OPEN.failure()
    BuiltInPrinterStatus.OFFLINE -> BuiltInPrintFailure.OFFLINE.failure()
    BuiltInPrinterStatus.UNKNOWN -> BuiltInPrintFailure.UNKNOWN.failure()
}

/**
 * BUSY and COVER_OPEN share CONNECTION_FAILED and differ only in message. PERMISSION_REQUIRED,
 * UNSUPPORTED and UNKNOWN are the non-retryable entries.
 */
private fun BuiltInPrintFailure.failure(): SanitizedPrinterFailure = when (this) {
    BuiltInPrintFailure.BUSY -> SanitizedPrinterFailure(
        code = PrinterFailureCode.CONNECTION_FAILED,
        safeMessage = "The built-in printer is busy. Wait and try again.",
        retryable = true,
    )
    BuiltInPrintFailure.PAPER_OUT -> SanitizedPrinterFailure(
        code = PrinterFailureCode.PAPER_OUT,
        safeMessage = "Load receipt paper, then retry this print job.",
        retryable = true,
    )
    BuiltInPrintFailure.COVER_OPEN -> SanitizedPrinterFailure(
        code = PrinterFailureCode.CONNECTION_FAILED,
        safeMessage = "Close the printer cover, then retry this print job.",
        retryable = true,
    )
    BuiltInPrintFailure.OFFLINE -> SanitizedPrinterFailure(
        code = PrinterFailureCode.DEVICE_NOT_FOUND,
        safeMessage = "The built-in printer is unavailable.",
        retryable = true,
    )
    BuiltInPrintFailure.PERMISSION_REQUIRED -> SanitizedPrinterFailure(
        code = PrinterFailureCode.PERMISSION_REQUIRED,
        safeMessage = "Printer access is not available on this device.",
        retryable = false,
    )
    BuiltInPrintFailure.UNSUPPORTED -> SanitizedPrinterFailure(
        code = PrinterFailureCode.UNSUPPORTED,
        safeMessage = "This built-in printer operation is not supported.",
        retryable = false,
    )
    BuiltInPrintFailure.UNKNOWN -> SanitizedPrinterFailure(
        code = PrinterFailureCode.WRITE_FAILED,
        safeMessage = "The built-in printer could not confirm the request.",
        retryable = false,
    )
}
