/*
 * Runs the receipt printer router against a local TCP listener from NetworkPrinterStandIn,
 * checking the bytes a configured network printer receives and how the router reports a missing or
 * refused printer. Each test first saves a ConfiguredPrinter in PosPreferencesStore. The router
 * and its network adapter read that saved printer through lambdas, so the saved value is what each
 * call acts on. The listener records the bytes of each accepted connection, which tests read back
 * with awaitConnections, and tearDown closes it after each test.
 */
package com.garleza.pos.printer

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.data.preferences.ConfiguredPrinter
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.hardware.CashDrawerOpenReason
import com.garleza.pos.hardware.CashDrawerOpenRequest
import com.garleza.pos.hardware.PrintResult
import com.garleza.pos.hardware.PrinterFailureCode
import com.garleza.pos.hardware.PrinterPaperWidth
import com.garleza.pos.hardware.PrinterTransport
import com.garleza.pos.hardware.ReceiptCopyType
import com.garleza.pos.hardware.ReceiptPrintJob
import com.garleza.pos.hardware.ReceiptPrinterRouter
import com.garleza.pos.hardware.StatusCapableBuiltInPrinter
import com.garleza.pos.hardware.TransportReceiptPrinter
import java.net.InetAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.printer.NetworkPrinterStandIn

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkReceiptPrinterTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val preferences = PosPreferencesStore(context)
    /**
     * Created fresh for each test instance. Its port is what configure stores in the printer id,
     * so the network adapter connects back to it.
     */
    private val standIn = NetworkPrinterStandIn()
    /**
     * One receipt job shared by both tests. Its receipt number R-7 and its printable body both
     * reappear verbatim in the bytes sent to the printer.
     */
    private val job = ReceiptPrintJob("job-1", "R-7", "Bread x2   4.00", ReceiptCopyType.ORIGINAL)

    @After
    fun tearDown() = standIn.close()

    /** The router as PosAppContainer builds it, selecting the adapter from the saved printer. */
    private fun router(network: NetworkEscPosPrinter = NetworkEscPosPrinter({ preferences.configuredPrinter.first() })) =
        ReceiptPrinterRouter(
            listOf<TransportReceiptPrinter>(
                BluetoothEscPosPrinter(context, preferences),
                UsbEscPosPrinter({ preferences.configuredPrinter.first() }, AndroidUsbPrinterPlatform(context)),
                network,
                StatusCapableBuiltInPrinter(null),
            ),
            { preferences.configuredPrinter.first()?.transport },
        )

    private fun configure(host: String) = runBlocking {
        preferences.setConfiguredPrinter(
            ConfiguredPrinter(
                id = NetworkPrinterEndpoint.create(host, standIn.port).id,
                displayName = "Front counter",
                transport = PrinterTransport.NETWORK,
                paperWidth = PrinterPaperWidth.MM_80,
                cashDrawerEnabled = true,
            ),
        )
    }

    @Test
    fun printsReceiptAndKicksDrawerOnTheConfiguredNetworkPrinter() = runBlocking {
        configure("127.0.0.1")
        val router = router()

        assertTrue(router.readiness().ready)
        val printed = router.print(job) as PrintResult.Success
        val drawer = router.openCashDrawer(CashDrawerOpenRequest("drawer-1", CashDrawerOpenReason.HARDWARE_TEST))

        // Three calls were made, and the test expects one connection for each, in call order: the
        // readiness check sends no bytes, the print sends the receipt, and the drawer request
        // sends only its own command.
        val received = standIn.awaitConnections(3)
        val receipt = received[1]
        assertEquals(0, received[0].size)
        // bytesWritten must equal exactly what reached the socket, and the reported printer id
        // must be the endpoint id saved by configure.
        assertEquals(receipt.size, printed.bytesWritten)
        assertEquals("tcp://127.0.0.1:${standIn.port}", printed.printerId)
        // Over TCP the adapter can only report that the transport took the bytes, not that the
        // receipt was printed.
        assertEquals(PrintResult.DeliveryConfirmation.TRANSPORT_ACCEPTED_UNCONFIRMED, printed.confirmation)
        val text = String(receipt, Charsets.US_ASCII)
        // The receipt opens with fixed command bytes, then a RECEIPT title line and the receipt
        // number, each ending in a newline.
        assertTrue(text.startsWith("\u001B@\u001Ba\u0001\u001BE\u0001RECEIPT\nR-7\n"))
        // With MM_80 saved, the separator line is 48 dashes, followed directly by the job's
        // printable body.
        assertTrue(text.contains("-".repeat(48) + "\nBread x2   4.00\n"))
        // The receipt must end in exactly these four bytes.
        assertArrayEquals(byteArrayOf(0x1D, 'V'.code.toByte(), 66, 0), receipt.copyOfRange(receipt.size - 4, receipt.size))
        assertTrue(drawer is PrintResult.Success)
        // The drawer connection carries only these five bytes, kept apart from the receipt
        // connection.
        assertArrayEquals(byteArrayOf(0x1B, 0x70, 0, 60, 120), received[2])
    }

    @Test
    fun refusesPublicAddressesAndReportsAMissingSelection() = runBlocking {
        // With no saved printer, the router's transport supplier yields null, and print returns a
        // NOT_CONFIGURED failure instead of throwing.
        runBlocking { preferences.clearConfiguredPrinter() }
        val notConfigured = router().print(job) as PrintResult.Failure
        assertEquals(PrinterFailureCode.NOT_CONFIGURED, notConfigured.code)

        configure("printer.example")
        // This adapter's resolver does no DNS lookup: InetAddress.getByAddress returns one fixed
        // address under the given host name, so the address check is reached without any network
        // access.
        val publicOnly = NetworkEscPosPrinter(
            { preferences.configuredPrinter.first() },
            resolver = { listOf(InetAddress.getByAddress(it, byteArrayOf(203.toByte(), 0, 113, 10))) },
        )
        val refused = router(publicOnly).print(job) as PrintResult.Failure
        // The refusal surfaces as a connection failure that is not retryable, and no connection
        // reaches the local listener.
        assertEquals(PrinterFailureCode.CONNECTION_FAILED, refused.code)
        assertFalse(refused.retryable)
        assertTrue(standIn.connections.isEmpty())
    }
}
