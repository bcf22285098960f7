/*
 * Checks PosDatabase's DAO queries on an in-memory Room database opened before and closed after
 * each test. Rows carry the fixed instant t0, except where a query takes no time argument; there
 * Instant.now is used so the rows count as recent. The tests cover several areas. One is the sale
 * aggregate with all its child rows. Another is the selection of sales waiting on an electronic
 * tender or a provider refund. The rest cover barcode lookup scoped to a store, the sync job queue
 * with due times and stale-run recovery, and the claim-and-recover cycle of print jobs.
 */
package com.garleza.pos.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.math.BigDecimal
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PosDatabaseTest {
    private lateinit var db: PosDatabase
    private val t0 = Instant.parse("2025-03-01T10:00:00Z")

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), PosDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    /**
     * Writes session s1 on first use only, so every sale has the session its localSessionId names,
     * then upserts the sale and returns the entity written.
     */
    private suspend fun sale(id: String, remoteSaleId: String? = null, updatedAt: Instant = t0): SaleEntity {
        if (db.cashierSessionDao().getSession("s1") == null) {
            db.cashierSessionDao().upsertSession(
                CashierSessionEntity(localSessionId = "s1", storeId = 7, terminalId = 3, status = "OPEN", currency = "SZL"),
            )
        }
        return SaleEntity(
            localSaleId = id, remoteSaleId = remoteSaleId, localSessionId = "s1", storeId = 7, terminalId = 3,
            currency = "SZL", saleStatus = "OPEN", storeAlias = "PNP", totalAmount = BigDecimal("25.50"),
            createdAt = t0, updatedAt = updatedAt,
        ).also { db.saleDao().upsertSale(it) }
    }

    /**
     * Builds a 25.50 tender, the total every sale from sale() carries; nothing is written until it
     * is passed to upsertTender.
     */
    private fun tender(id: String, saleId: String, type: String, status: String) = TenderEntity(
        localTenderId = id, localSaleId = saleId, tenderType = type, tenderStatus = status,
        amount = BigDecimal("25.50"), currency = "SZL", createdAt = t0,
    )

    @Test
    fun saleAggregateIsWrittenAndReadBackAndSurvivesSaleUpdate() = runBlocking {
        val dao = db.saleDao()
        val sale = sale("sale-1")
        dao.insertSaleLines(
            listOf(
                SaleLineEntity("l1", "sale-1", 1, itemId = 42, itemName = "Bread", quantity = BigDecimal("2"), unitPrice = BigDecimal("10.00"), lineTotal = BigDecimal("20.00")),
                SaleLineEntity("l2", "sale-1", 2, itemName = "Milk", quantity = BigDecimal("1"), unitPrice = BigDecimal("5.50"), lineTotal = BigDecimal("5.50"), manualPriceOverride = true),
            ),
        )
        dao.upsertTender(tender("t1", "sale-1", "CASH", "CAPTURED"))
        dao.upsertReceipt(ReceiptEntity("r1", "sale-1", receiptNumber = "RCP-1", printablePayload = "payload", createdAt = t0))
        dao.upsertRefunds(listOf(RefundEntity("rf1", "sale-1", "REF-1", BigDecimal("5.50"), BigDecimal("5.50"), "SZL", "damaged", true, "COMPLETED", t0)))
        dao.upsertRefundLines(listOf(RefundLineEntity("rf1:42", "rf1", "sale-1", 42, BigDecimal("1"), BigDecimal("5.50"))))
        // Collecting writes the tender first and the updated sale after it: the sale write must
        // keep every row that hangs off the sale.
        dao.upsertSale(sale.copy(paidAmount = BigDecimal("25.50"), saleStatus = "PAID", syncState = LocalSyncState.SYNC_PENDING))

        // The aggregate read after the sale update still has every child row, and createdAt stays
        // t0 because copy carries it over.
        val aggregate = requireNotNull(dao.getSaleAggregate("sale-1"))
        assertEquals("PAID", aggregate.sale.saleStatus)
        assertEquals(BigDecimal("25.50"), aggregate.sale.paidAmount)
        assertEquals(LocalSyncState.SYNC_PENDING, aggregate.sale.syncState)
        assertEquals(t0, aggregate.sale.createdAt)
        // Sorted by lineNumber since the aggregate's line order is not relied on.
        assertEquals(listOf("l1", "l2"), aggregate.lines.sortedBy { it.lineNumber }.map { it.localLineId })
        assertEquals(true, aggregate.lines.single { it.localLineId == "l2" }.manualPriceOverride)
        assertEquals(listOf("t1"), aggregate.tenders.map { it.localTenderId })
        assertEquals("RCP-1", aggregate.receipt?.receiptNumber)
        assertEquals(listOf("rf1"), aggregate.refunds.map { it.remoteRefundId })
        assertEquals(BigDecimal("1"), aggregate.refundLines.single().quantity)
        assertEquals(listOf("sale-1"), dao.observeRecentSales().first().map { it.sale.localSaleId })
        assertEquals(listOf("RCP-1"), dao.observeRecentReceipts().first().map { it.receiptNumber })
        assertEquals("CASH", dao.getTender("t1")?.tenderType)
        // An unknown id gives null rather than an empty aggregate.
        assertNull(dao.getSaleAggregate("missing"))
    }

    @Test
    fun pendingElectronicAndProviderRefundSalesAreSelectedFromTendersAndRefunds() = runBlocking {
        val dao = db.saleDao()
        // Neither selection query takes a time, so updatedAt is set from the clock; the stale sale
        // is 25 × 3600 seconds, 25 hours, behind it.
        val now = Instant.now()
        sale("wallet", remoteSaleId = "R-1", updatedAt = now)
        dao.upsertTender(tender("tw", "wallet", "WALLET", "PENDING"))
        sale("cash", remoteSaleId = "R-2", updatedAt = now)
        dao.upsertTender(tender("tc", "cash", "CASH", "PENDING"))
        sale("local", updatedAt = now)
        dao.upsertTender(tender("tl", "local", "CARD", "PENDING"))
        sale("stale", remoteSaleId = "R-3", updatedAt = now.minusSeconds(25 * 3600))
        dao.upsertTender(tender("ts", "stale", "MOBILE_MONEY", "PENDING"))
        dao.upsertRefunds(
            listOf(
                RefundEntity("p", "cash", "REF-P", BigDecimal.ONE, BigDecimal.ZERO, "SZL", "r", false, "PENDING"),
                RefundEntity("c", "stale", "REF-C", BigDecimal.ONE, BigDecimal.ZERO, "SZL", "r", false, "COMPLETED"),
            ),
        )

        // Every sale here has a PENDING tender, yet only wallet qualifies: cash has a cash tender,
        // local has no remoteSaleId, and stale was updated 25 hours ago.
        assertEquals(listOf("wallet"), dao.getPendingElectronicSales().map { it.sale.localSaleId })
        // Only cash has a PENDING refund, stale's being COMPLETED, and the selected sale carries
        // just refund p.
        val refundSale = dao.getPendingProviderRefundSales().single()
        assertEquals("cash", refundSale.sale.localSaleId)
        assertEquals(listOf("p"), refundSale.refunds.map { it.remoteRefundId })
    }

    @Test
    fun catalogItemsAreFoundByBarcodeInTheirStore() = runBlocking {
        val dao = db.catalogDao()
        // Local ids are store:item, so item 42 has a row per store, and barcode 600 appears in
        // both stores 7 and 8.
        dao.upsertCatalogItems(
            listOf(
                CatalogItemEntity("7:42", 7, 42, itemName = "Bread", unitPrice = BigDecimal("10.00")),
                CatalogItemEntity("7:43", 7, 43, itemName = "Apple"),
                CatalogItemEntity("8:42", 8, 42, itemName = "Bread"),
            ),
        )
        dao.upsertCatalogBarcodes(
            listOf(
                CatalogBarcodeEntity("7:42:600", "7:42", 7, 42, "600", isPrimary = true),
                CatalogBarcodeEntity("8:42:600", "8:42", 8, 42, "600"),
            ),
        )
        // A second upsert of the same local id updates the row instead of failing or duplicating.
        dao.upsertCatalogItems(listOf(CatalogItemEntity("7:42", 7, 42, itemName = "Bread", unitPrice = BigDecimal("11.00"))))

        // Lookup is scoped to the store: store 8's row with the same barcode is not returned.
        val matches = dao.findBarcodes(7, "600")
        assertEquals(listOf("7:42:600"), matches.map { it.localBarcodeId })
        assertEquals(true, matches.single().isPrimary)
        val items = dao.getCatalogItemsByIds(matches.map { it.localCatalogId })
        assertEquals(BigDecimal("11.00"), items.single().unitPrice)
        assertEquals("7:42", dao.getCatalogItem(7, 42)?.localCatalogId)
        // Ordered by name, Apple before Bread, with store 8's Bread left out.
        assertEquals(listOf("Apple", "Bread"), dao.observeCatalog(7).first().map { it.itemName })
        assertEquals(emptyList<CatalogBarcodeEntity>(), dao.findBarcodes(7, "601"))

        // Deleting store 7's catalog removes its barcodes too, while store 8's stay.
        dao.deleteCatalogForStore(7)
        assertEquals(emptyList<CatalogBarcodeEntity>(), dao.findBarcodes(7, "600"))
        assertEquals(1, dao.findBarcodes(8, "600").size)
    }

    @Test
    fun syncJobsAreListedByStatusAndDueTimeAndStaleRunningJobsRecovered() = runBlocking {
        val dao = db.syncJobDao()
        val now = t0
        // createdAt is set back by the character code of the id's last letter, so each job gets
        // its own time: a is 97 seconds before now, h is 104.
        fun job(id: String, status: SyncJobStatus, next: Instant? = null, updated: Instant = now, conflict: String? = null) =
            SyncJobEntity(
                jobId = id, entityType = SyncEntityType.SALE, entityLocalId = "sale-$id", actionType = SyncActionType.UPSERT,
                payloadJson = "{}", jobStatus = status, nextAttemptAt = next, serverConflictId = conflict,
                createdAt = now.minusSeconds(id.last().code.toLong()), updatedAt = updated,
            )
        listOf(
            job("a", SyncJobStatus.PENDING),
            job("b", SyncJobStatus.FAILED, next = now.minusSeconds(30)),
            job("c", SyncJobStatus.FAILED, next = now.plusSeconds(30)),
            job("d", SyncJobStatus.BLOCKED, conflict = "conflict-1"),
            job("e", SyncJobStatus.BLOCKED),
            job("f", SyncJobStatus.COMPLETED),
            job("g", SyncJobStatus.RUNNING, updated = now.minusSeconds(15 * 60)),
            job("h", SyncJobStatus.RUNNING, updated = now.minusSeconds(60)),
        ).forEach { dao.upsertJob(it) }

        // Due now are PENDING a and FAILED b, whose retry time has passed; c retries 30 seconds
        // later, and blocked, completed and running jobs are skipped.
        assertEquals(setOf("a", "b"), dao.listPendingJobs(now).map { it.jobId }.toSet())
        // Only d counts as server-blocked, being the only job with a serverConflictId.
        assertEquals(listOf("d"), dao.listServerBlockedJobs().map { it.jobId })
        // Seven counted: every job except the COMPLETED f.
        assertEquals(7, dao.observePendingJobCount().first())

        // With the cutoff 10 minutes back, g, last touched 15 minutes ago, is reset to PENDING,
        // while h, touched 1 minute ago, keeps running.
        assertEquals(1, dao.recoverStaleRunningJobs(now.minusSeconds(10 * 60), now, now))
        val due = dao.listPendingJobs(now)
        assertEquals(setOf("a", "b", "g"), due.map { it.jobId }.toSet())
        assertEquals(SyncJobStatus.PENDING, due.single { it.jobId == "g" }.jobStatus)

        // Writing a job again replaces its row; deleting removes it.
        dao.upsertJob(due.single { it.jobId == "a" }.copy(jobStatus = SyncJobStatus.COMPLETED))
        dao.deleteJob("b")
        assertEquals(listOf("g"), dao.listPendingJobs(now).map { it.jobId })
        // Five left: c, d, e, g and h, now that a is COMPLETED and b is deleted.
        assertEquals(5, dao.observePendingJobCount().first())
    }

    @Test
    fun printJobIsClaimedOnceAndRecoveredWhenStale() = runBlocking {
        sale("sale-1")
        db.saleDao().upsertReceipt(ReceiptEntity("r1", "sale-1", receiptNumber = "RCP-1", printablePayload = "payload", createdAt = t0))
        val dao = db.printJobDao()
        // The print job refers to receipt r1, which is written first along with its sale.
        dao.upsert(PrintJobEntity("job-1", "r1", "RCP-1", "payload", PrintCopyType.ORIGINAL, createdAt = t0, updatedAt = t0))

        val claimedAt = t0.plusSeconds(5)
        // Claiming returns the rows changed: 1 the first time, 0 once the job is already PRINTING.
        assertEquals(1, dao.claim("job-1", claimedAt))
        assertEquals(0, dao.claim("job-1", claimedAt))
        val claimed = requireNotNull(dao.get("job-1"))
        assertEquals(PrintJobStatus.PRINTING, claimed.jobStatus)
        assertEquals(1, claimed.attemptCount)
        assertEquals(PrintCopyType.ORIGINAL, claimed.copyType)
        // A job being printed still counts as pending.
        assertEquals(1, dao.observePendingCount().first())

        // Not stale yet: touched after the cutoff.
        assertEquals(0, dao.recoverStalePrinting(claimedAt.minusSeconds(1), claimedAt))
        val later = claimedAt.plusSeconds(300)
        // The cutoff is 180 seconds after the claim, later than the job's last update, so it is
        // marked FAILED with updatedAt set to the second argument.
        assertEquals(1, dao.recoverStalePrinting(later.minusSeconds(120), later))
        val recovered = requireNotNull(dao.get("job-1"))
        assertEquals(PrintJobStatus.FAILED, recovered.jobStatus)
        assertEquals(later, recovered.updatedAt)
        // A FAILED job stays outstanding and can be claimed again, which raises attemptCount to 2.
        assertEquals(listOf("job-1"), dao.listOutstanding().map { it.jobId })

        assertEquals(1, dao.claim("job-1", later))
        assertEquals(2, dao.get("job-1")?.attemptCount)
        dao.upsert(requireNotNull(dao.get("job-1")).copy(jobStatus = PrintJobStatus.PRINTED))
        // A PRINTED job cannot be claimed and leaves the outstanding list, though observeRecent
        // still returns it.
        assertEquals(0, dao.claim("job-1", later))
        assertEquals(emptyList<PrintJobEntity>(), dao.listOutstanding())
        assertEquals(listOf("job-1"), dao.observeRecent().first().map { it.jobId })
    }
}
