/*
 * Exercises OfflineFirstPosRepository against a fresh in-memory Room database and a preferences
 * store on the test application, built in setUp and closed in tearDown. Each test seeds demo data
 * first, then calls the repository in the order its steps need: cashier identity, terminal
 * enrollment, opening a session, creating and collecting a sale, and closing the session. Flows
 * are read once with first(). Results are checked through the repository's own views and directly
 * through the DAOs, including the sync jobs the steps queue.
 */
package com.garleza.pos.data.repository

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType
import com.garleza.pos.model.ActivatedTerminal
import com.garleza.pos.model.PosTenderType
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineFirstPosRepositoryTest {
    private lateinit var database: PosDatabase
    private lateinit var repository: OfflineFirstPosRepository

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        database = Room.inMemoryDatabaseBuilder(context, PosDatabase::class.java).build()
        repository = OfflineFirstPosRepository(database, PosPreferencesStore(context))
    }

    @After
    fun tearDown() {
        database.close()
    }

    /**
     * A random terminal id makes every call a distinct terminal, so two enrollments never land on
     * one row.
     */
    private fun enrollment(terminalCode: String) = ActivatedTerminal(
        terminalId = UUID.randomUUID().toString(),
        terminalCode = terminalCode,
        organizationId = 101L,
        storeId = 1001L,
        laneCode = "LANE-1",
        configurationVersion = 1L,
        activatedAt = "2025-01-02T08:00:00Z",
    )

    /**
     * Built from strings so the scale is exactly as written; BigDecimal equality counts scale, so
     * 100 and 100.00 are not equal.
     */
    private fun money(value: String) = BigDecimal(value)

    @Test
    fun seedsDemoStoresAndSetsThenClearsTheCashier() = runBlocking<Unit> {
        repository.seedDemoDataIfNeeded()
        // Sorted because the flow's order is not what is checked.
        assertEquals(listOf(1001L, 1002L, 1003L), repository.stores.first().map { it.storeId }.sorted())

        // The name is trimmed, so "  Thandi " is stored as Thandi; a blank name is refused with
        // IllegalArgumentException, checked below.
        repository.setCashierIdentity("  Thandi ", 7L)
        assertEquals("Thandi", repository.activeCashier.first()?.cashierName)
        assertEquals(7L, repository.activeCashier.first()?.cashierId)
        repository.clearCashierIdentity()
        assertNull(repository.activeCashier.first())
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repository.setCashierIdentity(" ") } }
    }

    @Test
    fun acceptedEnrollmentBecomesTheOnlyActiveBinding() = runBlocking<Unit> {
        repository.seedDemoDataIfNeeded()
        // A blank device model is stored as null, and the enrollment's laneCode comes over as
        // checkoutLane.
        val first = repository.acceptTerminalEnrollment(enrollment("T-01"), "dev-1", " ")
        assertEquals(first, repository.activeBinding.first())
        assertNull(first.deviceModel)
        assertEquals("LANE-1", first.checkoutLane)

        // The second enrollment takes over the active binding; the first row remains, with
        // isActive false.
        val second = repository.acceptTerminalEnrollment(enrollment("T-02"), "dev-2", "Model")
        assertEquals(second.terminalId, repository.activeBinding.first()?.terminalId)
        assertFalse(database.terminalBindingDao().getTerminal(first.terminalId)!!.isActive)
    }

    @Test
    fun shiftSaleCashAndCloseRunOfflineAndQueueTheirSyncJobs() = runBlocking<Unit> {
        repository.seedDemoDataIfNeeded()
        repository.setCashierIdentity("Thandi", 7L)
        val binding = repository.acceptTerminalEnrollment(enrollment("T-01"), "dev-1", "Model")

        // The opening float comes back at scale 2: 100 becomes 100.00.
        val session = repository.openSession(money("100"))
        assertEquals(money("100.00"), session.expectedCash)
        assertEquals("SZL", session.currency)
        val sale = repository.createSale(
            listOf(
                PosSaleDraftLine(itemId = 1L, itemName = "Bread", quantity = money("2"), unitPrice = money("12.50")),
                PosSaleDraftLine(itemId = 2L, itemName = "Milk", quantity = money("1"), unitPrice = money("5.25")),
            ),
        )
        // 2 × 12.50 + 1 × 5.25 = 25.00 + 5.25 = 30.25.
        assertEquals(money("30.25"), sale.sale.totalAmount)
        assertEquals(2, sale.lines.size)

        val paid = repository.collectSale(sale.sale.localSaleId, PosTenderType.CASH, money("30.25"))
        assertEquals("PAID", paid.sale.saleStatus)
        assertEquals(money("30.25"), paid.sale.paidAmount)
        assertEquals(listOf("CASH" to "CAPTURED"), paid.tenders.map { it.tenderType to it.tenderStatus })
        assertEquals(2, paid.lines.size)
        assertTrue(paid.receipt!!.printablePayload.contains("Total: 30.25 SZL"))

        val dashboard = repository.dashboard.first()
        assertEquals(binding.terminalCode, dashboard.terminalCode)
        assertEquals("Thandi", dashboard.cashierName)
        assertEquals("SZL", dashboard.currency)
        assertEquals(0, dashboard.openSalesCount)
        // Expected cash is the opening float plus cash taken: 100.00 + 30.25 = 130.25.
        assertEquals(money("130.25"), dashboard.expectedCash)
        // Three jobs so far, one each for opening the session, creating the sale and collecting
        // the tender; closing adds the fourth checked at the end.
        assertEquals(3, dashboard.syncQueueCount)
        val closeOfDay = repository.closeOfDay.first()
        assertEquals(money("100.00"), closeOfDay.openingFloat)
        assertEquals(money("130.25"), closeOfDay.expectedCash)
        assertEquals(money("30.25"), closeOfDay.grossSales)
        assertEquals(money("30.25"), closeOfDay.paidSales)
        assertEquals(money("0.00"), closeOfDay.outstandingSales)
        assertEquals(1, closeOfDay.totalSalesCount)

        val closed = repository.closeSession(money("130.25"))
        assertEquals("CLOSED", closed.status)
        assertEquals(money("130.25"), closed.expectedCash)
        // Counted 130.25 against expected 130.25 leaves a variance of 0.00.
        assertEquals(money("0.00"), closed.variance)
        assertNull(repository.activeSession.first())

        // A limit a minute ahead includes every job that is due now.
        val jobs = database.syncJobDao().listPendingJobs(Instant.now().plusSeconds(60))
        assertEquals(
            setOf(
                Triple(SyncEntityType.SESSION, SyncActionType.UPSERT, session.localSessionId),
                Triple(SyncEntityType.SALE, SyncActionType.UPSERT, sale.sale.localSaleId),
                Triple(SyncEntityType.TENDER, SyncActionType.COLLECT, paid.tenders.single().localTenderId),
                Triple(SyncEntityType.SESSION, SyncActionType.CLOSE_SESSION, session.localSessionId),
            ),
            jobs.map { Triple(it.entityType, it.actionType, it.entityLocalId) }.toSet(),
        )
    }

    @Test
    fun cashTenderMustSettleExactlyTheOutstandingBalance() = runBlocking<Unit> {
        repository.seedDemoDataIfNeeded()
        repository.setCashierIdentity("Thandi")
        repository.acceptTerminalEnrollment(enrollment("T-01"), "dev-1", "Model")
        repository.openSession(money("50"))
        val sale = repository.createSale(
            listOf(PosSaleDraftLine(itemName = "Open price", quantity = money("1"), unitPrice = money("20"))),
        )

        // A cent over and a cent under the 20.00 due are both refused.
        for (amount in listOf("20.01", "19.99")) {
            assertThrows(IllegalArgumentException::class.java) {
                runBlocking { repository.collectSale(sale.sale.localSaleId, PosTenderType.CASH, money(amount)) }
            }
        }
        // The refused attempts wrote nothing: the sale is still OPEN with no tenders, and expected
        // cash stays at the 50.00 float.
        val unchanged = database.saleDao().getSaleAggregate(sale.sale.localSaleId)!!
        assertEquals("OPEN", unchanged.sale.saleStatus)
        assertTrue(unchanged.tenders.isEmpty())
        assertEquals(money("50.00"), repository.activeSession.first()!!.expectedCash)
    }
}
