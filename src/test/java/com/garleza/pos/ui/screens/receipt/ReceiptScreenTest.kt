/*
 * Exercises the receipt screen's reprint and refund flows on one cash-paid sale. Setup clears the
 * database, signs in, enrolls lane 01 of store 1001 and opens a shift. It then creates and
 * collects a two-line sale through the repository, shows ReceiptScreen in a plain activity and
 * waits for its receipt number. Printing goes to the TCP port of a NetworkPrinterStandIn. With
 * that printer closed, a reprint fails and is kept as an outstanding print job; with it listening,
 * the printer receives the bytes. The refund test checks that a wrong override PIN changes neither
 * the local sale nor the backend sale, and that the right PIN refunds exactly one line in both.
 */
package com.garleza.pos.ui.screens.receipt

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.PosApplication
import com.garleza.pos.StandIns
import com.garleza.pos.data.preferences.ConfiguredPrinter
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.db.PrintJobStatus
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.hardware.PrinterTransport
import com.garleza.pos.model.PosTenderType
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.printer.NetworkPrinterStandIn

@RunWith(RobolectricTestRunner::class)
// Taller than the default so the sale card fits; wider would make dialogs with text fields never
// idle under Robolectric (robolectric#8460).
@Config(qualifiers = "h891dp")
class ReceiptScreenTest {
    /**
     * An empty rule: the activity is built in setup, and the rule's finders search it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val container get() = ApplicationProvider.getApplicationContext<PosApplication>().container
    /**
     * The sale as collectSale returned it. Later local and backend state is compared against its
     * lines and ids.
     */
    private lateinit var paid: SaleAggregate

    /** A signed-in, bound terminal with an open shift and a cash-paid sale of two lines, shown on the screen. */
    @Before
    fun aPaidSaleOnTheReceiptScreen() {
        // The database is a process-wide singleton: every test starts from an empty one.
        runBlocking(Dispatchers.IO) { container.database.clearAllTables() }
        // Sign-in comes before enrollment, which uses the backend.
        standIns.signIn(container.oidcSessionManager)
        val repository = container.posRepository
        paid = runBlocking {
            container.terminalEnrollmentManager.enroll(backend.issueActivationCode(1001, "01"))
            repository.setCashierIdentity("Thandi", 7L)
            repository.openSession(BigDecimal("100"))
            // The line totals are 2 × 18.50 = 37.00 and 1 × 16.99 = 16.99, so the sale totals
            // 53.99.
            val sale = repository.createSale(
                listOf(
                    PosSaleDraftLine(itemId = 5001L, itemName = "Fresh milk 1L", quantity = BigDecimal("2"), unitPrice = BigDecimal("18.50")),
                    PosSaleDraftLine(itemId = 5002L, itemName = "White bread 700g", quantity = BigDecimal("1"), unitPrice = BigDecimal("16.99")),
                ),
            )
            // Collects the sale's whole total in cash.
            repository.collectSale(sale.sale.localSaleId, PosTenderType.CASH, sale.sale.totalAmount)
        }
        // The sale must have reached the backend, since remoteSale looks it up by this id.
        assertNotNull(paid.sale.remoteSaleId)
        // buildActivity(...).setup() runs the activity through to resumed before the receipt
        // screen is set as its content.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { ReceiptScreen() }
        // The receipt number shows once the screen has loaded the paid sale.
        waitForText(paid.receipt!!.receiptNumber)
    }

    @Test
    fun reprintIsRetainedWhileThePrinterIsDownAndReachesTheNetworkPrinterOnceUp() {
        val receiptNumber = paid.receipt!!.receiptNumber
        // Opening a printer and closing it at once yields a port with nothing listening.
        val down = NetworkPrinterStandIn().also { it.close() }
        usePrinter(down.port)
        compose.onNodeWithText("Reprint receipt").performClick()
        waitForText("Printer unavailable. The reprint is retained for retry.")
        // single: exactly one print job is outstanding after the failed reprint.
        val queued = runBlocking { container.database.printJobDao().listOutstanding() }.single()
        assertEquals(PrintJobStatus.FAILED to receiptNumber, queued.jobStatus to queued.receiptNumber)
        // A next attempt time shows the job is scheduled for retry, not dropped.
        assertNotNull(queued.nextAttemptAt)
        // The service's pending count agrees with the one stored job.
        assertEquals(1, runBlocking { container.receiptPrintService.pendingJobs.first() })

        // use closes this printer when the block ends.
        NetworkPrinterStandIn().use { printer ->
            usePrinter(printer.port)
            compose.onNodeWithText("Reprint receipt").performClick()
            waitForText("Reprint bytes were sent")
            // Reads exactly one connection and decodes its bytes as US-ASCII.
            val printed = String(printer.awaitConnections(1).single(), Charsets.US_ASCII)
            // ESC @ resets the printer, then the copy heading and the receipt number.
            assertTrue(printed.startsWith("\u001B@") && "REPRINT COPY\n$receiptNumber\n" in printed)
        }
    }

    @Test
    fun aWrongPinRefundsNothingAndTheRightPinRefundsOneLine() {
        // A reprint retained while the printer is down must outlive the refund's receipt update.
        usePrinter(NetworkPrinterStandIn().also { it.close() }.port)
        compose.onNodeWithText("Reprint receipt").performClick()
        waitForText("The reprint is retained for retry.")
        // A PIN the backend refuses, so nothing may be refunded.
        refundFirstLineWithPin("1111")
        waitForText("Supervisor credentials were not accepted")
        // The backend sale reports a refunded amount that is present and zero.
        assertEquals(0, remoteSale().refundedAmount!!.signum())
        assertEquals(0, storedSale().sale.refundedAmount.signum())

        // The approved PIN, used on the same first line.
        refundFirstLineWithPin("2468")
        waitForText("Refund recorded.")
        val refunded = storedSale()
        // single: exactly one line was refunded.
        val line = refunded.refundLines.single()
        val soldLine = paid.lines.single { it.itemId == line.itemId }
        // The refunded amount equals that line's total: 37.00 if the first toggle was the milk
        // line, 16.99 if it was the bread line.
        assertEquals(soldLine.lineTotal, refunded.sale.refundedAmount)
        assertEquals(soldLine.lineTotal, remoteSale().refundedAmount)
        // The whole override list in order: a refused refund override, then an approved one.
        assertEquals(listOf("REFUND_SALE" to false, "REFUND_SALE" to true), backend.overrides().map { it.actionType to it.approved })
        // The reprint job queued at the start is still outstanding after the refund.
        assertEquals(1, runBlocking { container.database.printJobDao().listOutstanding() }.size)

        // What remains refundable: the other line only.
        compose.onNodeWithText("Refund items").performClick()
        waitForText("Return tray")
        // The refunded item no longer shows a row in the return tray.
        assertEquals(0, compose.onAllNodesWithText("${soldLine.itemName} ·", substring = true).fetchSemanticsNodes().size)
        val other = paid.lines.single { it.itemId != line.itemId }
        compose.onNodeWithText("${other.itemName} ·", substring = true).assertExists()
    }

    /**
     * Opens the return tray, toggles its first line and submits supervisor credentials with the
     * given PIN.
     */
    private fun refundFirstLineWithPin(pin: String) {
        compose.onNodeWithText("Refund items").performClick()
        waitForText("Return tray")
        // [0] is the first toggleable node on screen, taken to be the tray's first line.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNode(hasSetTextAction() and hasText("Supervisor username or badge")).performTextReplacement("thandi.supervisor")
        compose.onNode(hasSetTextAction() and hasText("Override PIN")).performTextReplacement(pin)
        compose.onNodeWithText("Approve refund").performClick()
    }

    private fun remoteSale() = backend.sales().single { it.id == paid.sale.remoteSaleId }

    /**
     * The non-null assertion fails the test if the local sale is gone.
     */
    private fun storedSale() = runBlocking { container.database.saleDao().getSaleAggregate(paid.sale.localSaleId)!! }

    /**
     * Saves a network printer at a loopback port; each reprint after this goes to that port.
     */
    private fun usePrinter(port: Int) = runBlocking {
        container.preferencesStore.setConfiguredPrinter(ConfiguredPrinter("tcp://127.0.0.1:$port", "Front counter", PrinterTransport.NETWORK))
    }

    /**
     * Polls for up to 10 seconds for any node containing the text; a timeout fails the test.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    companion object {
        private val standIns = StandIns()
        private val backend = standIns.backend

        @BeforeClass
        @JvmStatic
        fun startStandIns() = standIns.start()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = standIns.stop()
    }
}
