package com.garleza.pos.data.repository

import androidx.room.withTransaction
import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.LocalSyncState
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.StoreConfigDao
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncJobDao
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.CloseSessionRequest
import com.garleza.pos.model.OpenSessionRequest
import java.math.BigDecimal

class OfflineFirstPosRepository(
    private val database: PosDatabase,
    private val api: PosApi?,
    private val storeDao: StoreConfigDao,
    private val terminalDao: TerminalBindingDao,
    private val sessionDao: CashierSessionDao,
    private val syncJobDao: SyncJobDao
) : PosRepository {

    // Pushes a queued cashier-session job to the remote service and saves the outcome in a transaction.
    private suspend fun syncSessionJob(job: SyncJobEntity) {
        // The session row is gone, so the job is discarded without calling the service.
        val local = sessionDao.getSession(job.entityLocalId) ?: run {
            syncJobDao.deleteJob(job.jobId); return
        }
        val terminal = terminalDao.getTerminal(local.terminalId)
            ?: throw IllegalStateException("Terminal ${local.terminalId} is missing")
        if (terminal.status == "PENDING_REGISTRATION") {
            // Returns Nothing: this call never completes normally
            syncTerminalJob()
        }
        val refreshedTerminal = terminalDao.getTerminal(local.terminalId)
            ?: terminalDao.getTerminalByCode(terminal.terminalCode) ?: terminal
        // A session that already has a remote reference is not opened again, so a retried close
        // job skips straight to closing.
        val remote = if (local.remoteSessionRef != null) {
            local
        } else {
            val externalTerminalId = checkNotNull(refreshedTerminal.externalTerminalId) {
                "Terminal must be activated before its shift can be synchronized"
            }
            requireNotNull(api)
            api.openSession(
                request = OpenSessionRequest(externalTerminalId, local.openingFloat, local.currency.ifBlank {
                    storeDao.getStore(local.storeId)?.requireOperatingCurrency()
                        ?: throw IllegalStateException("Store configuration is missing")
                }),
                idempotencyKey = "android-shift-open:${local.localSessionId}"
            ).toEntity(refreshedTerminal.terminalId, local.storeId, local.cashierId, local.cashierName, local.localSessionId)
        }
        val closed = if (job.actionType == SyncActionType.CLOSE_SESSION) {
            requireNotNull(api)
            val ref = checkNotNull(remote.remoteSessionRef) { "Remote session reference is required to close session" }
            // A missing closing amount is sent as zero.
            api.closeSession(ref, CloseSessionRequest(local.closingCash ?: BigDecimal.ZERO), "android-shift-close:${local.localSessionId}")
                .toEntity(refreshedTerminal.terminalId, local.storeId, local.cashierId, local.cashierName, local.localSessionId)
        } else remote.copy(syncState = LocalSyncState.SYNCED)
        // The row and the job's removal commit together, so the job is never dropped without the
        // synced session being stored. Any earlier exception leaves the job queued.
        database.withTransaction {
            sessionDao.upsert(closed); syncJobDao.deleteJob(job.jobId)
        }
    }
}
