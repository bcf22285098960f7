/*
 * Dispatches each printer operation to the single adapter keyed by the transport that the
 * selectedTransport callback returns. The callback is asked again on every readiness, print and
 * drawer call, so the choice of adapter follows the current setting. Device discovery instead
 * queries every adapter and merges their results. When nothing is selected, or no adapter exists
 * for the selection, the router builds its own readiness or non-retryable failure instead of
 * throwing.
 */
package com.garleza.pos.hardware

/**
 * Routes printer commands to the adapter registered for the selected transport. It performs no
 * printing itself.
 */
class ReceiptPrinterRouter(
    delegates: List<TransportReceiptPrinter>,
    private val selectedTransport: suspend () -> PrinterTransport?,
) : ReceiptPrinter {
    /**
     * associateBy keeps only the last adapter for a repeated key, so two adapters with the same
     * transport yield a map of size 1 against a list of size 2, which the size check in init
     * rejects.
     */
    private val delegatesByTransport = delegates.associateBy(TransportReceiptPrinter::transport)

    init {
        // NONE is the transport that readiness reports when nothing is selected.
        require(delegates.none { it.transport == PrinterTransport.NONE }) {
            "A printer adapter must declare a concrete transport"
        }
        require(delegatesByTransport.size == delegates.size) {
            "Only one printer adapter may be registered for each transport"
        }
    }

    override suspend fun pairedDevices(): List<PrinterDevice> {
        val devices = mutableListOf<PrinterDevice>()
        var firstFailure: PrinterAccessException? = null
        for (delegate in delegatesByTransport.values) {
            try {
                // The copy overwrites each device's transport with the adapter's own, whatever the
                // adapter set.
                devices += delegate.pairedDevices().map { it.copy(transport = delegate.transport) }
            } catch (failure: PrinterAccessException) {
                // Only the first PrinterAccessException is kept; other exception types are not
                // caught and end the whole scan.
                if (firstFailure == null) firstFailure = failure
            }
        }
        // A failure is only reported when no adapter returned any device.
        if (devices.isEmpty() && firstFailure != null) throw firstFailure
        // Transport and then id break ties when two adapters report the same display name, keeping
        // the order stable.
        return devices.sortedWith(compareBy(PrinterDevice::displayName, PrinterDevice::transport, PrinterDevice::id))
    }

    override suspend fun readiness(): PrinterReadiness {
        // With no selection, transportAvailable is still true whenever at least one adapter is
        // registered.
        val transport = selectedTransport() ?: return PrinterReadiness(
            transport = PrinterTransport.NONE,
            configured = false,
            transportAvailable = delegatesByTransport.isNotEmpty(),
            deviceAvailable = false,
            failureCode = PrinterFailureCode.NOT_CONFIGURED,
        )
        val printer = delegateFor(transport) ?: return unavailableReadiness(transport)
        return printer.readiness()
    }

    override suspend fun print(job: ReceiptPrintJob): PrintResult {
        val transport = selectedTransport() ?: return notConfiguredFailure()
        val printer = delegateFor(transport) ?: return unavailableFailure(transport)
        return printer.print(job)
    }

    override suspend fun openCashDrawer(request: CashDrawerOpenRequest): PrintResult {
        val transport = selectedTransport() ?: return notConfiguredFailure()
        val printer = delegateFor(transport) ?: return unavailableFailure(transport)
        return printer.openCashDrawer(request)
    }

    private fun delegateFor(transport: PrinterTransport): TransportReceiptPrinter? =
        delegatesByTransport[transport]

    private fun unavailableReadiness(transport: PrinterTransport) = PrinterReadiness(
        transport = transport,
        configured = true,
        transportAvailable = false,
        deviceAvailable = false,
        failureCode = PrinterFailureCode.UNSUPPORTED,
    )

    private fun notConfiguredFailure() = PrintResult.Failure(
        code = PrinterFailureCode.NOT_CONFIGURED,
        message = "Choose a receipt printer in Settings.",
        retryable = false,
    )

    private fun unavailableFailure(transport: PrinterTransport) = PrintResult.Failure(
        code = PrinterFailureCode.UNSUPPORTED,
        message = "The ${transport.name.lowercase().replace('_', ' ')} printer adapter is not installed on this build.",
        retryable = false,
    )
}
