/*
 * Checks end to end that mutations recorded while the API refuses the terminal are replayed to the
 * server by the app's WorkManager sync work. One shared set of local OIDC and backend servers
 * lives in the companion for the whole class. Its token check consults the online flag, so
 * flipping online decides whether API calls succeed. Each test enrolls a fresh terminal on a
 * cleared database and records work offline. It then calls runImmediateSync, which releases the
 * queued immediate run and waits for it to finish or be re-queued, and finally compares the
 * server's records with the local ones.
 */
package com.garleza.pos.sync

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.garleza.pos.PosApplication
import com.garleza.pos.StandIns
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.db.SyncJobStatus
import com.garleza.pos.model.OfflineSyncConflictResolution
import com.garleza.pos.model.PosTenderType
import java.math.BigDecimal
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
// The JDK's TLS (the OIDC stand-in's HTTPS) cannot start with Conscrypt as the first provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
class PosSyncWorkerTest {
    private val app get() = ApplicationProvider.getApplicationContext<PosApplication>()
    private val container get() = app.container
    private val repository get() = container.posRepository
    private lateinit var terminalId: String

    @Before
    fun enrolledAndOffline() = runBlocking<Unit> {
        // onCreate scheduled the periodic sync on the app's own WorkManager.
        assertEquals(
            WorkInfo.State.ENQUEUED,
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("emali2-pos-periodic-sync").get().single().state,
        )
        // From here on, the test WorkManager, which runs work synchronously, replaces the app's
        // own. The check above therefore reads the app's instance before that swap.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // The database is a process-wide singleton: every test starts from an unbound terminal.
        withContext(Dispatchers.IO) { container.database.clearAllTables() }
        online = true
        standIns.signIn(container.oidcSessionManager)
        // Enrollment needs a signed-in session and an API that accepts calls. lane++ gives each
        // test its own lane code, "02" for the first enrollment and "03" for the next, because the
        // servers live for the whole class.
        terminalId = container.terminalEnrollmentManager.enroll(backend.issueActivationCode(1001, lane++.toString().padStart(2, '0')))
            .externalTerminalId!!
        repository.setCashierIdentity("Thandi")
        // The API now refuses this terminal's calls, so the shift, sale and tender stay local.
        online = false
    }

    @Test
    fun offlineShiftSaleAndCashReachTheServerThroughTheSyncWork() = runBlocking<Unit> {
        val session = repository.openSession(BigDecimal("100"))
        val sale = repository.createSale(listOf(line(5001, "18.50", 2)))
        repository.collectSale(sale.sale.localSaleId, PosTenderType.CASH, BigDecimal("37.00"))
        // pendingSyncJobs counts one job per offline mutation, three here.
        assertEquals(3, repository.pendingSyncJobs.first())
        // Captured so the test can prove that the sync run also sent a heartbeat.
        val heartbeatBefore = backend.terminals().single { it.terminalId == terminalId }.lastHeartbeatAt

        online = true
        assertEquals(WorkInfo.State.SUCCEEDED, runImmediateSync().state)

        // Replay sent the float of 100 as 100.00 and stored the server's session id back on the
        // local session. The sale and tender ids are linked back the same way.
        val remoteSession = backend.sessions().single { it.terminalId == terminalId }
        assertEquals(BigDecimal("100.00"), remoteSession.openingFloat)
        assertEquals(remoteSession.id, container.database.cashierSessionDao().getSession(session.localSessionId)!!.remoteSessionRef)
        val remoteSale = backend.sales().single { it.saleReference == sale.sale.saleReference }
        assertEquals(remoteSession.id, remoteSale.sessionId)
        val remoteTender = remoteSale.tenders.single()
        assertEquals(BigDecimal("37.00"), remoteTender.amount)
        assertTrue(backend.tenders().any { it.id == remoteTender.id })
        val local = container.database.saleDao().getSaleAggregate(sale.sale.localSaleId)!!
        assertEquals(remoteSale.id, local.sale.remoteSaleId)
        assertEquals(listOf(remoteTender.id), local.tenders.map { it.remoteTenderRef })
        assertEquals(0, repository.pendingSyncJobs.first())
        assertNotEquals(heartbeatBefore, backend.terminals().single { it.terminalId == terminalId }.lastHeartbeatAt)
    }

    @Test
    fun aRejectedMutationIsBlockedWithTheServersOutcomeAndTheOthersApply() = runBlocking<Unit> {
        repository.openSession(BigDecimal("50"))
        val good = repository.createSale(listOf(line(5002, "16.99", 1)))
        // Item 9999 is not sold in store 1001: the server refuses the sale.
        val refused = repository.createSale(listOf(line(9999, "5.00", 1)))

        online = true
        assertEquals(WorkInfo.State.SUCCEEDED, runImmediateSync().state)

        assertTrue(backend.sales().any { it.saleReference == good.sale.saleReference })
        assertNotNull(container.database.saleDao().getSaleAggregate(good.sale.localSaleId)!!.sale.remoteSaleId)
        // The refused sale leaves one server conflict and one BLOCKED local job carrying the
        // server's outcome code and conflict id. A blocked job still counts in pendingSyncJobs.
        val conflict = backend.conflicts().single { it.terminalId == terminalId }
        val blocked = container.database.syncJobDao().listServerBlockedJobs().single()
        assertEquals(refused.sale.localSaleId, blocked.entityLocalId)
        assertEquals(SyncJobStatus.BLOCKED, blocked.jobStatus)
        assertEquals("UNKNOWN_ITEM" to conflict.id, blocked.serverOutcomeCode to blocked.serverConflictId)
        assertEquals(1, repository.pendingSyncJobs.first())

        // A manager discards it on the server; the next sync run applies that decision.
        backend.resolveConflict(conflict.id, OfflineSyncConflictResolution.DISCARD, "Wrong item")
        // runImmediateSync needs an ENQUEUED immediate run, and the first one has finished, so
        // another is scheduled here.
        container.syncScheduler.scheduleImmediate()
        assertEquals(WorkInfo.State.SUCCEEDED, runImmediateSync().state)
        assertEquals(0, repository.pendingSyncJobs.first())
    }

    @Test
    fun signedOutTheSyncWorkRetriesAndTheQueueWaits() = runBlocking<Unit> {
        // Once signed out, the run ends re-enqueued after one attempt even with online set.
        // runImmediateSync returns that state rather than waiting longer.
        container.oidcSessionManager.signOut()
        online = true
        repository.openSession(BigDecimal("20"))

        val run = runImmediateSync()
        assertEquals(WorkInfo.State.ENQUEUED to 1, run.state to run.runAttemptCount)
        // The cutoff lies a minute ahead, so the failed job is listed even if its next attempt is
        // slightly in the future. Its error names the exception, and the server holds no session
        // for this terminal.
        val job = container.database.syncJobDao().listPendingJobs(Instant.now().plusSeconds(60)).single()
        assertEquals(SyncJobStatus.FAILED to "Replay temporarily unavailable (UnauthenticatedException).", job.jobStatus to job.lastError)
        assertTrue(backend.sessions().none { it.terminalId == terminalId })
    }

    private fun line(itemId: Long, price: String, quantity: Int) =
        PosSaleDraftLine(itemId = itemId, itemName = "Item $itemId", quantity = BigDecimal(quantity), unitPrice = BigDecimal(price))

    /** Lets the network constraint of the queued immediate sync be met, and waits for the run to end. */
    private fun runImmediateSync(): WorkInfo {
        val workManager = WorkManager.getInstance(app)
        // Expects exactly one queued immediate run; single throws if there is none or more than
        // one.
        val work = workManager.getWorkInfosForUniqueWork("emali2-pos-immediate-sync").get().single { it.state == WorkInfo.State.ENQUEUED }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        val deadline = Instant.now().plusSeconds(30)
        while (true) {
            val info = workManager.getWorkInfoById(work.id).get()!!
            // A run that asked for a retry goes back to ENQUEUED with runAttemptCount above zero,
            // so that also counts as done. Otherwise the loop idles the main looper so posted work
            // can run, and gives up after 30 s.
            if (info.state.isFinished || (info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0)) return info
            check(Instant.now() < deadline) { "The sync work did not finish: $info" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    companion object {
        @Volatile
        private var online = true
        /**
         * Starts at 2 and is bumped by each enrollment. It is class-wide because the servers are.
         */
        private var lane = 2
        /**
         * acceptToken refuses every token while online is false, and otherwise defers to the OIDC
         * server's own validity check.
         */
        private val standIns: StandIns = StandIns(acceptToken = { online && standIns.oidc.isValidAccessToken(it) })
        private val backend = standIns.backend

        @BeforeClass
        @JvmStatic
        fun startStandIns() = standIns.start()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = standIns.stop()
    }
}
