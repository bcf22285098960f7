/*
 * Drives ReceiptPrintService over an in-memory Room database and a router that holds only the
 * network adapter, so the saved printer's port decides whether a print reaches a listening socket.
 * Time comes from a Clock whose instant() returns the mutable now field. Tests move time by
 * assigning it and then check the backoff stamped on each job. Each test inserts a session, sale
 * and receipt through receipt(), enqueues a print job, and follows its status, attempt count,
 * error text and next attempt time through retries.
 */
package com.garleza.pos.printer

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.data.preferences.ConfiguredPrinter
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.PrintCopyType
import com.garleza.pos.db.PrintJobStatus
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.db.SaleEntity
import com.garleza.pos.hardware.PrinterTransport
import com.garleza.pos.hardware.ReceiptPrinterRouter
import com.garleza.pos.hardware.TransportReceiptPrinter
import java.math.BigDecimal
import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.printer.NetworkPrinterStandIn

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReceiptPrintServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val database = Room.inMemoryDatabaseBuilder(context, PosDatabase::class.java).build()
    private val preferences = PosPreferencesStore(context)
    /**
     * Read on every instant() call, so assigning it later in a test changes the time the service
     * sees. withZone ignores its argument and the zone stays UTC.
     */
    private var now = Instant.parse("2026-03-02T09:00:00Z")
    private val clock = object : Clock() {
        override fun getZone(): ZoneId = ZoneOffset.UTC
        override fun withZone(zone: ZoneId): Clock = this
        override fun instant(): Instant = now
    }
    /**
     * The printer supplier lambdas run on each print. Changing the saved printer mid-test, as
     * usePrinterOnPort does, therefore redirects later retries without rebuilding the service.
     */
    private val service = ReceiptPrintService(
        database,
        ReceiptPrinterRouter(
            listOf<TransportReceiptPrinter>(NetworkEscPosPrinter({ preferences.configuredPrinter.first() })),
            { preferences.configuredPrinter.first()?.transport },
        ),
        clock,
    )

    @After
    fun tearDown() = database.close()

    /**
     * The sale points at session.localSessionId and the receipt at sale.localSaleId before
     * anything is stored, so these ids already exist once the entities are built. Rows are written
     * in the order session, sale, receipt.
     */
    private fun receipt(): ReceiptEntity = runBlocking {
        val session = CashierSessionEntity(storeId = 1, terminalId = 1, status = "OPEN", currency = "KES")
        val sale = SaleEntity(
            localSessionId = session.localSessionId, storeId = 1, terminalId = 1, currency = "KES",
            saleStatus = "COMPLETED", storeAlias = "main", totalAmount = BigDecimal("4.00"),
        )
        val receipt = ReceiptEntity(localSaleId = sale.localSaleId, receiptNumber = "R-9", printablePayload = "Bread x2   4.00")
        database.cashierSessionDao().upsertSession(session)
        database.saleDao().upsertSale(sale)
        database.saleDao().upsertReceipt(receipt)
        receipt
    }

    private fun usePrinterOnPort(port: Int) = runBlocking {
        preferences.setConfiguredPrinter(
            ConfiguredPrinter("tcp://127.0.0.1:$port", "Front counter", PrinterTransport.NETWORK),
        )
    }

    @Test
    fun retriesWithBackoffWhileThePrinterIsDownThenBlocksAndPrintsOnManualRetry() = runBlocking {
        // Opening a listener and closing it at once yields a port whose listener is already gone,
        // so connections to it fail.
        val printer = NetworkPrinterStandIn()
        val downPort = printer.port
        printer.close()
        usePrinterOnPort(downPort)

        // Attempt 1 fails with CONNECTION_FAILED and is scheduled 15 s later. The failed job still
        // counts in pendingJobs.
        var job = service.enqueueAndPrint(receipt(), PrintCopyType.ORIGINAL)
        assertEquals(PrintJobStatus.FAILED, job.jobStatus)
        assertEquals(now.plusSeconds(15), job.nextAttemptAt)
        assertTrue(job.lastError!!.startsWith("CONNECTION_FAILED: "))
        assertEquals(1, service.pendingJobs.first())

        // Backoff trace: each retry runs after the previous nextAttemptAt has passed, and the
        // delay doubles with each attempt, giving 15 s, 30 s, 60 s and 120 s for attempts 1 to 4.
        now = now.plusSeconds(20)
        assertEquals(now.plusSeconds(30), service.retry(job.jobId)!!.nextAttemptAt)
        now = now.plusSeconds(40)
        // Attempt 3 comes from retryOutstanding. It picks up the one job that is now due, 40 s
        // after the 30 s slot was set, and reports that job as still remaining after it fails
        // again.
        val summary = service.retryOutstanding()
        assertEquals(PrintRetrySummary(attempted = 1, deviceConfirmed = 0, submittedUnconfirmed = 0, remaining = 1), summary)
        assertEquals(now.plusSeconds(60), database.printJobDao().get(job.jobId)!!.nextAttemptAt)
        now = now.plusSeconds(70)
        assertEquals(now.plusSeconds(120), service.retry(job.jobId)!!.nextAttemptAt)

        // Attempt 5 runs without advancing time, before the 120 s slot, and fails. At five
        // attempts the job turns BLOCKED, loses its next attempt time and drops out of
        // pendingJobs.
        job = service.retry(job.jobId)!!
        assertEquals(5, job.attemptCount)
        assertEquals(PrintJobStatus.BLOCKED, job.jobStatus)
        assertNull(job.nextAttemptAt)
        assertEquals(0, service.pendingJobs.first())

        // A manual retry still runs a BLOCKED job. With a live printer saved the receipt is sent,
        // but TCP gives no confirmation of printing, so the job ends SUBMITTED_UNCONFIRMED, with
        // the policy's operator note as lastError and no printedAt.
        NetworkPrinterStandIn().use { upPrinter ->
            usePrinterOnPort(upPrinter.port)
            job = service.retry(job.jobId)!!
            assertEquals(PrintJobStatus.SUBMITTED_UNCONFIRMED, job.jobStatus)
            assertEquals("tcp://127.0.0.1:${upPrinter.port}", job.printerId)
            assertEquals(PrintDeliveryPolicy.UNCONFIRMED_OPERATOR_NOTE, job.lastError)
            assertNull(job.printedAt)
            assertTrue(String(upPrinter.awaitConnections(1).single(), Charsets.US_ASCII).contains("RECEIPT\nR-9\n"))
        }
    }

    @Test
    fun blocksAtOnceWhenTheFailureIsNotRetryable() = runBlocking {
        // A missing printer gives a failure that is not retryable, so the very first attempt
        // blocks the job and no backoff is scheduled.
        preferences.clearConfiguredPrinter()

        val job = service.enqueueAndPrint(receipt())

        assertEquals(PrintJobStatus.BLOCKED, job.jobStatus)
        assertEquals(1, job.attemptCount)
        assertTrue(job.lastError!!.startsWith("NOT_CONFIGURED: "))
    }
}
