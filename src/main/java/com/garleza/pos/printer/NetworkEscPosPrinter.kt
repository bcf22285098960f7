/*
 * Sends ESC/POS receipts and cash-drawer pulses to a printer over raw TCP, and reports whether
 * that printer accepts connections. Each public operation first reads the saved printer through
 * the injected suspend lookup. It ignores that printer unless its transport is NETWORK, then
 * parses its id into a host and port. print and openCashDrawer encode their bytes and pass them to
 * sendBytes, which turns transport exceptions into PrintResult values; readiness calls the same
 * transmit routine with no bytes. transmit resolves the host, keeps only private addresses, and
 * tries them in order until one connects.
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
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * ESC/POS over raw TCP. LAN-only addresses are required, and the timeout applies
 * to resolution, connection, and write.
 */
class NetworkEscPosPrinter(
    private val configuredPrinter: suspend () -> ConfiguredPrinter?,
    internal val resolver: NetworkAddressResolver =
        NetworkAddressResolver { host -> InetAddress.getAllByName(host).toList() },
    internal val connectionFactory: RawPrinterConnectionFactory =
        RawPrinterConnectionFactory { SocketRawPrinterConnection() },
) : TransportReceiptPrinter {
    override val transport: PrinterTransport = PrinterTransport.NETWORK

    override suspend fun pairedDevices(): List<PrinterDevice> {
        // Lists at most one device, the saved one, and only when its id parses as an endpoint. No
        // network traffic happens here, so a listed printer may still be unreachable.
        val configured = configuredPrinter() ?: return emptyList()
        if (configured.transport != transport) return emptyList()
        return if (runCatching { NetworkPrinterEndpoint.parse(configured.id) }.isSuccess) {
            listOf(PrinterDevice(configured.id, configured.displayName, transport))
        } else emptyList()
    }

    /**
     * Connection success has one meaning only: the LAN address accepted a TCP
     * connection. It never claims that paper is loaded or the printer is healthy.
     */
    override suspend fun readiness(): PrinterReadiness = withContext(Dispatchers.IO) {
        val configured = configuredPrinter()
        // A missing configuration and one saved for another transport both report configured =
        // false with NOT_CONFIGURED.
        if (configured == null || configured.transport != transport) {
            return@withContext PrinterReadiness(
                transport = transport,
                configured = false,
                transportAvailable = true,
                deviceAvailable = false,
                failureCode = PrinterFailureCode.NOT_CONFIGURED,
            )
        }
        // An unparseable saved id still reports the printer as configured, unlike a missing
        // configuration, but not as ready.
        val endpoint = parseEndpoint(configured) ?: return@withContext unavailableReadiness(
            configured, PrinterFailureCode.NOT_CONFIGURED,
        )
        try {
            // With null bytes, transmit only resolves, connects and closes, all within 5,000 ms.
            // Every failure caught below becomes CONNECTION_FAILED with the device marked
            // unavailable.
            transmit(endpoint, bytes = null, operationTimeoutMillis = READINESS_TIMEOUT_MILLIS)
            PrinterReadiness(
                transport, configured = true, transportAvailable = true, deviceAvailable = true,
                deviceId = configured.id, displayName = configured.displayName,
            )
        } catch (_: LocalNetworkAddressRequiredException) {
            unavailableReadiness(configured, PrinterFailureCode.CONNECTION_FAILED)
        } catch (_: TimeoutCancellationException) {
            unavailableReadiness(configured, PrinterFailureCode.CONNECTION_FAILED)
        } catch (_: IOException) {
            unavailableReadiness(configured, PrinterFailureCode.CONNECTION_FAILED)
        }
    }

    override suspend fun print(job: ReceiptPrintJob): PrintResult = withContext(Dispatchers.IO) {
        val configured = configuredForTransport() ?: return@withContext notConfiguredFailure()
        val endpoint = parseEndpoint(configured) ?: return@withContext invalidEndpointFailure()
        // The endpoint is parsed before encoding, so a bad saved address fails without building
        // the receipt. The encoder lays the receipt out for the saved paper width.
        val bytes = EscPosReceiptEncoder(PrinterProfile(configured.paperWidth)).encode(job)
        sendBytes(configured, endpoint, bytes)
    }

    override suspend fun openCashDrawer(request: CashDrawerOpenRequest): PrintResult = withContext(Dispatchers.IO) {
        // This check runs before the configuration is read, so a request without an id is rejected
        // as UNSUPPORTED even when no printer is configured.
        if (request.requestId.isBlank()) {
            return@withContext PrintResult.Failure(
                code = PrinterFailureCode.UNSUPPORTED,
                message = "A drawer action requires a unique request identifier.",
                retryable = false,
            )
        }
        val configured = configuredForTransport() ?: return@withContext notConfiguredFailure()
        // A disabled drawer yields a non-retryable UNSUPPORTED failure rather than NOT_CONFIGURED,
        // and no connection is attempted.
        if (!configured.cashDrawerEnabled) {
            return@withContext PrintResult.Failure(
                code = PrinterFailureCode.UNSUPPORTED,
                message = "The printer-driven cash drawer is disabled in Settings.",
                retryable = false,
            )
        }
        val endpoint = parseEndpoint(configured) ?: return@withContext invalidEndpointFailure()
        sendBytes(configured, endpoint, EscPosCashDrawerEncoder().encode())
    }

    // A printer saved for another transport is treated like no printer: both give null.
    private suspend fun configuredForTransport(): ConfiguredPrinter? =
        configuredPrinter()?.takeIf { it.transport == transport }

    // Any exception from parsing becomes null, so each caller can choose its own failure result.
    private fun parseEndpoint(configured: ConfiguredPrinter): NetworkPrinterEndpoint? =
        runCatching { NetworkPrinterEndpoint.parse(configured.id) }.getOrNull()

    private suspend fun sendBytes(
        configured: ConfiguredPrinter,
        endpoint: NetworkPrinterEndpoint,
        bytes: ByteArray,
    ): PrintResult = try {
        transmit(endpoint, bytes, PRINT_TIMEOUT_MILLIS)
        // Success means only that the bytes were written to an accepted TCP connection.
        // bytesWritten is the encoded length, not a count reported by the printer.
        PrintResult.Success(
            bytesWritten = bytes.size,
            printerId = configured.id,
            confirmation = PrintResult.DeliveryConfirmation.TRANSPORT_ACCEPTED_UNCONFIRMED,
        )
    } catch (_: LocalNetworkAddressRequiredException) {
        PrintResult.Failure(
            PrinterFailureCode.CONNECTION_FAILED,
            "The network printer must resolve to a private local-network address.",
            retryable = false,
        )
    } catch (_: NetworkPrinterWriteException) {
        // This is not retryable because the connection was established before the write failed, so
        // part of the receipt or drawer pulse may already have reached the printer.
        PrintResult.Failure(
            PrinterFailureCode.WRITE_FAILED,
            "The network connection closed while receiving the receipt. Check paper output before retrying.",
            retryable = false,
        )
    } catch (_: TimeoutCancellationException) {
        // Timeouts and other I/O errors share CONNECTION_FAILED and are both flagged retryable,
        // though their messages differ.
        PrintResult.Failure(
            PrinterFailureCode.CONNECTION_FAILED,
            "The network printer connection timed out.",
            retryable = true,
        )
    } catch (_: IOException) {
        PrintResult.Failure(
            PrinterFailureCode.CONNECTION_FAILED,
            "The network printer could not be reached on the local network.",
            retryable = true,
        )
    }

    private suspend fun transmit(
        endpoint: NetworkPrinterEndpoint,
        bytes: ByteArray?,
        operationTimeoutMillis: Long,
    ) = withTimeout(operationTimeoutMillis) {
        runInterruptible {
            // Public addresses are dropped before any connection is made. If none remain,
            // including when resolution returns nothing, the call fails with
            // LocalNetworkAddressRequiredException rather than an I/O error.
            val addresses = resolver.resolve(endpoint.host).filter(::isPrivatePrinterAddress)
            if (addresses.isEmpty()) throw LocalNetworkAddressRequiredException()
            var lastConnectionFailure: IOException? = null
            for (address in addresses) {
                // A fresh connection is created for each address and closed in finally whether or
                // not it connected. Close errors are ignored so they never replace the real
                // outcome.
                val connection = connectionFactory.create()
                var connected = false
                try {
                    // The 3,000 ms connect limit applies to each address, inside the overall
                    // deadline. Under the 12,000 ms print budget, at most four addresses can each
                    // wait out a full connect timeout; readiness's 5,000 ms allows one plus part
                    // of a second.
                    connection.connect(InetSocketAddress(address, endpoint.port), CONNECT_TIMEOUT_MILLIS)
                    connected = true
                    bytes?.let { connection.write(it) }
                } catch (failure: IOException) {
                    // After a successful connect the job may be partly delivered, so no other address is tried.
                    if (connected) throw NetworkPrinterWriteException(failure)
                    lastConnectionFailure = failure
                    continue
                } finally {
                    runCatching { connection.close() }
                }
                // The first address that connects, and accepts the write when bytes are given,
                // ends the loop, so later addresses are never tried.
                return@runInterruptible
            }
            // Only the failure from the last address tried is rethrown; earlier connect errors are
            // discarded.
            throw lastConnectionFailure ?: IOException("No private printer address was reachable")
        }
    }

    private fun unavailableReadiness(
        configured: ConfiguredPrinter,
        code: PrinterFailureCode,
    ) = PrinterReadiness(
        transport = transport,
        configured = true,
        transportAvailable = true,
        deviceAvailable = false,
        deviceId = configured.id,
        displayName = configured.displayName,
        failureCode = code,
    )

    private fun notConfiguredFailure() = PrintResult.Failure(
        PrinterFailureCode.NOT_CONFIGURED,
        "Configure a local-network receipt printer in Settings.",
        retryable = false,
    )

    private fun invalidEndpointFailure() = PrintResult.Failure(
        PrinterFailureCode.NOT_CONFIGURED,
        "The configured network-printer address is invalid. Save it again in Settings.",
        retryable = false,
    )

    private companion object {
        // The two Long budgets cap the whole transmit call, while this one is the connect limit
        // for each address.
        const val CONNECT_TIMEOUT_MILLIS = 3_000
        const val PRINT_TIMEOUT_MILLIS = 12_000L
        const val READINESS_TIMEOUT_MILLIS = 5_000L

        fun isPrivatePrinterAddress(address: InetAddress): Boolean {
            if (address.isAnyLocalAddress || address.isMulticastAddress) return false
            if (
                address.isLoopbackAddress ||
                address.isLinkLocalAddress ||
                address.isSiteLocalAddress
            ) return true
            // IPv6 unique local addresses (fc00::/7).
            val raw = address.address
            // Worked example: for fd12::1 the first byte is 0xFD, which toInt() sign-extends to
            // -3. Masking with 0xFE clears the low bit and the extended high bits, leaving 0xFC,
            // so the address is accepted. A first byte of 0x20 stays 0x20 and is rejected.
            return raw.size == 16 && (raw[0].toInt() and 0xFE) == 0xFC
        }
    }
}
