/*
 * Prints ESC/POS receipts and opens the cash drawer on a USB printer by matching the saved
 * configuration to the ports the platform reports. Each public call runs on Dispatchers.IO and
 * reads the configuration through configuredForTransport. Print and drawer requests encode their
 * bytes and pass them to sendBytes. sendBytes rechecks host support, port presence and permission,
 * does a time-limited platform write, and turns the outcome into a PrintResult with a retry flag.
 * readiness makes the same checks and then runs a time-limited probe.
 */
package com.garleza.pos.printer

import com.garleza.pos.data.preferences.ConfiguredPrinter
import com.garleza.pos.hardware.CashDrawerOpenRequest
import com.garleza.pos.hardware.EscPosCashDrawerEncoder
import com.garleza.pos.hardware.EscPosReceiptEncoder
import com.garleza.pos.hardware.PrintResult
import com.garleza.pos.hardware.PrinterDevice
import com.garleza.pos.hardware.PrinterFailureCode
import com.garleza.pos.hardware.PrinterProfile
import com.garleza.pos.hardware.PrinterReadiness
import com.garleza.pos.hardware.PrinterTransport
import com.garleza.pos.hardware.ReceiptPrintJob
import com.garleza.pos.hardware.TransportReceiptPrinter
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * ESC/POS printing adapter for USB receipt printers.
 *
 * Delivery can confirm only that the USB transport accepted every ESC/POS byte.
 * It cannot prove that paper exited the printer.
 */
class UsbEscPosPrinter(
    private val configuredPrinter: suspend () -> ConfiguredPrinter?,
    private val platform: UsbPrinterPlatform,
) : TransportReceiptPrinter {

    /**
     * Labels devices and readiness results, and also filters the saved configuration, so a printer
     * saved under another transport counts as not configured.
     */
    override val transport: PrinterTransport = PrinterTransport.USB

    /**
     * Lists every reported port whether or not access is granted, and gives an empty list when USB
     * host mode is unavailable.
     */
    override suspend fun pairedDevices(): List<PrinterDevice> =
        withContext(Dispatchers.IO) {
            if (!platform.hostAvailable()) return@withContext emptyList()
            platform.connectedPrinters().map { port ->
                PrinterDevice(id = port.id, displayName = port.displayName, transport = transport)
            }
        }

    /**
     * Returns false when the host is missing, the id does not parse or no port matches. Otherwise
     * it returns true at once if access is held, or else the platform's answer to a permission
     * request.
     */
    suspend fun ensurePermission(printerId: String): Boolean =
        withContext(Dispatchers.IO) {
            if (!platform.hostAvailable()) return@withContext false
            val port = resolveUsbPrinterPort(printerId, platform.connectedPrinters())
                ?: return@withContext false
            if (port.permissionGranted) return@withContext true
            // Ask the platform for access only when it has not been granted yet.
            platform.requestPermission(port.id)
        }

    override suspend fun readiness(): PrinterReadiness =
        withContext(Dispatchers.IO) {
            // Even when nothing is configured, the result reports whether the host exists, so a
            // missing setting can be told apart from missing hardware.
            val configured = configuredForTransport()
                ?: return@withContext PrinterReadiness(
                    transport = transport,
                    configured = false,
                    transportAvailable = platform.hostAvailable(),
                    deviceAvailable = false,
                    failureCode = PrinterFailureCode.NOT_CONFIGURED,
                )
            // The checks run host, then port, then permission, then probe, and the first one that
            // fails decides the failure code.
            if (!platform.hostAvailable()) {
                return@withContext unavailableReadiness(
                    configured,
                    transportAvailable = false,
                    code = PrinterFailureCode.UNSUPPORTED,
                )
            }
            val port = resolveUsbPrinterPort(configured.id, platform.connectedPrinters())
                ?: return@withContext unavailableReadiness(
                    configured,
                    transportAvailable = true,
                    code = PrinterFailureCode.DEVICE_NOT_FOUND,
                )
            if (!port.permissionGranted) {
                return@withContext unavailableReadiness(
                    configured,
                    transportAvailable = true,
                    code = PrinterFailureCode.PERMISSION_REQUIRED,
                )
            }

            // The probe blocks, so runInterruptible lets the 5-second timeout interrupt it. Any
            // thrown error, the timeout included, counts as not ready.
            val ready = try {
                withTimeout(PROBE_TIMEOUT_MILLIS) {
                    runInterruptible { platform.probe(port.id) }
                }
            } catch (failure: Throwable) {
                false
            }
            if (ready) {
                PrinterReadiness(
                    transport = transport,
                    configured = true,
                    transportAvailable = true,
                    deviceAvailable = true,
                    deviceId = configured.id,
                    displayName = port.displayName,
                )
            } else {
                unavailableReadiness(
                    configured,
                    transportAvailable = true,
                    code = PrinterFailureCode.CONNECTION_FAILED,
                )
            }
        }

    override suspend fun print(job: ReceiptPrintJob): PrintResult =
        withContext(Dispatchers.IO) {
            val configured = configuredForTransport() ?: return@withContext notConfiguredFailure()
            val bytes = EscPosReceiptEncoder(PrinterProfile(configured.paperWidth)).encode(job)
            sendBytes(configured, bytes)
        }

    override suspend fun openCashDrawer(
        request: CashDrawerOpenRequest,
    ): PrintResult = withContext(Dispatchers.IO) {
        // A blank request id is rejected before the configuration is read. The id is not passed to
        // the encoder.
        if (request.requestId.isBlank()) {
            return@withContext PrintResult.Failure(
                code = PrinterFailureCode.UNSUPPORTED,
                message = "A drawer action requires a unique request identifier.",
                retryable = false,
            )
        }
        val configured = configuredForTransport() ?: return@withContext notConfiguredFailure()
        // The drawer is driven through the printer, so it must also be enabled in the saved
        // configuration.
        if (!configured.cashDrawerEnabled) {
            return@withContext PrintResult.Failure(
                code = PrinterFailureCode.UNSUPPORTED,
                message = "The printer-driven cash drawer is disabled in Settings.",
                retryable = false,
            )
        }
        sendBytes(configured, EscPosCashDrawerEncoder().encode())
    }

    /**
     * Repeats the host, port and permission checks at send time, because the port list can change
     * after readiness was reported.
     */
    private suspend fun sendBytes(printer: ConfiguredPrinter, bytes: ByteArray): PrintResult {
        if (!platform.hostAvailable()) {
            return PrintResult.Failure(
                code = PrinterFailureCode.UNSUPPORTED,
                message = "USB host printing is not available on this terminal.",
                retryable = false,
            )
        }
        val port = resolveUsbPrinterPort(printer.id, platform.connectedPrinters())
            ?: return PrintResult.Failure(
                code = PrinterFailureCode.DEVICE_NOT_FOUND,
                message = "The configured USB printer is not connected.",
                retryable = true,
            )
        if (!port.permissionGranted) {
            return PrintResult.Failure(
                code = PrinterFailureCode.PERMISSION_REQUIRED,
                message = "Select the USB printer again in Settings and approve Android access.",
                retryable = false,
            )
        }

        return try {
            // PRINT_TIMEOUT_MILLIS bounds the whole call, while BULK_TRANSFER_TIMEOUT_MILLIS goes
            // to the platform for its own transfers.
            val written = withTimeout(PRINT_TIMEOUT_MILLIS) {
                runInterruptible { platform.write(port.id, bytes, BULK_TRANSFER_TIMEOUT_MILLIS) }
            }
            // A short count means part of the receipt may already have printed, so retry is
            // refused. For example, 900 of 1,200 bytes gives WRITE_FAILED with retryable false.
            if (written != bytes.size) {
                PrintResult.Failure(
                    code = PrinterFailureCode.WRITE_FAILED,
                    message = "The USB printer accepted only part of the receipt. " +
                        "Check paper output before retrying.",
                    retryable = false,
                )
            } else PrintResult.Success(
                bytesWritten = written,
                printerId = printer.id,
                confirmation = PrintResult.DeliveryConfirmation.TRANSPORT_ACCEPTED_UNCONFIRMED,
            )
        } catch (failure: UsbPrinterTransferException) {
            // This catch must come before the IOException one, because UsbPrinterTransferException
            // extends IOException. Retry is offered only when zero bytes went out.
            PrintResult.Failure(
                code = PrinterFailureCode.WRITE_FAILED,
                message = if (failure.bytesWritten > 0) {
                    "The USB printer connection closed after receiving part of the receipt. " +
                        "Check paper output before retrying."
                } else {
                    "The USB printer did not accept the receipt. Reconnect it and retry explicitly."
                },
                retryable = failure.bytesWritten == 0,
            )
        } catch (failure: TimeoutCancellationException) {
            // A timeout may strike after bytes have left the device, so it is not marked
            // retryable.
            PrintResult.Failure(
                code = PrinterFailureCode.WRITE_FAILED,
                message = "The USB print timed out. Check paper output before retrying.",
                retryable = false,
            )
        } catch (failure: SecurityException) {
            // Access can be revoked between the permission check and the write. That case gets the
            // same result as a missing grant.
            PrintResult.Failure(
                code = PrinterFailureCode.PERMISSION_REQUIRED,
                message = "Select the USB printer again in Settings and approve Android access.",
                retryable = false,
            )
        } catch (failure: IOException) {
            // Other I/O errors are marked retryable, unlike partial or timed-out transfers.
            PrintResult.Failure(
                code = PrinterFailureCode.CONNECTION_FAILED,
                message = "The USB printer could not be opened. Reconnect it and retry explicitly.",
                retryable = true,
            )
        }
    }

    /**
     * Returns null both when nothing is saved and when the saved printer uses a different
     * transport.
     */
    private suspend fun configuredForTransport(): ConfiguredPrinter? =
        configuredPrinter()?.takeIf { it.transport == transport }

    /**
     * Every unavailable state reports deviceAvailable as false. The name comes from the saved
     * configuration because the port may not be present.
     */
    private fun unavailableReadiness(
        configured: ConfiguredPrinter,
        transportAvailable: Boolean,
        code: PrinterFailureCode,
    ): PrinterReadiness = PrinterReadiness(
        transport = transport,
        configured = true,
        transportAvailable = transportAvailable,
        deviceAvailable = false,
        deviceId = configured.id,
        displayName = configured.displayName,
        failureCode = code,
    )

    private fun notConfiguredFailure() = PrintResult.Failure(
        code = PrinterFailureCode.NOT_CONFIGURED,
        message = "Choose a connected USB receipt printer in Settings.",
        retryable = false,
    )

    private companion object {
        const val PROBE_TIMEOUT_MILLIS = 5_000L
        const val PRINT_TIMEOUT_MILLIS = 15_000L
        const val BULK_TRANSFER_TIMEOUT_MILLIS = 5_000
    }
}

/**
 * Returns null if the saved id does not parse. An exact identity match wins. Otherwise a port of
 * the same vendor and product is accepted only if it is the single one, so two same-model printers
 * with no exact match give null.
 */
fun resolveUsbPrinterPort(
    configuredId: String,
    ports: List<UsbPrinterPort>,
): UsbPrinterPort? {
    val configured = runCatching { UsbPrinterIdentity.parse(configuredId) }.getOrElse {
        return null
    }
    ports.firstOrNull { it.identity == configured }?.let { return it }
    return ports
        .filter { port -> port.identity.sameModel(configured) }
        .singleOrNull()
}
