package com.garleza.pos.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.model.CashierSessionSummary
import com.garleza.pos.model.OfflineSyncMutationResult
import com.garleza.pos.model.OfflineSyncOperation
import com.garleza.pos.model.SaleCollectionSummary
import com.garleza.pos.model.SaleSummary
import kotlinx.serialization.json.Json

class OfflineFirstPosRepository internal constructor(
    context: Context,
) : PosRepository {

    private val database = PosDatabase.get(context)
    private val terminalDao = database.terminalDao()
    private val sessionDao = database.sessionDao()
    private val saleDao = database.saleDao()
    private val syncJobDao = database.syncJobDao()
    private val localJson: Json = Json

    // Applies the server's authoritative result for an accepted offline mutation to the
    // local records. Jobs whose local record no longer exists are simply dropped.
    private suspend fun persistAcceptedBatchMutation(
        job: SyncJobEntity,
        result: OfflineSyncMutationResult
    ) {
        // An accepted result without data throws IllegalStateException, so the job and local
        // records stay unchanged.
        val data = result.data
            ?: error("Accepted offline mutation did not include its authoritative result")
        // Operations not listed here change nothing, and their job is left in place.
        when (result.operation) {
            OfflineSyncOperation.SHIFT_OPEN,
            OfflineSyncOperation.SHIFT_CLOSE -> {
                val session = sessionDao.getSession(job.entityLocalId)
                // The local session is gone, so the job is discarded and nothing else is written.
                if (session == null) {
                    syncJobDao.deleteJob(job.jobId)
                    return
                }
                val binding = terminalDao.getTerminal(
                    session.terminalId
                ) ?: error("The enrolled terminal binding is missing")
                val remote = localJson.decodeFromJsonElement(CashierSessionSummary.serializer(), data)
                // The session rewrite, terminal timestamp and job status commit together or not at
                // all. Shift jobs are marked succeeded here, while sale jobs below are deleted.
                database.withTransaction {
                    // Clears the terminal's active session before the server's copies are written.
                    sessionDao.deleteActiveSession(binding.localId)
                    sessionDao.upsertSession(
                        remote.toRemoteRecord(binding.serverUrl, binding.terminalId, binding.localId)
                    )
                    sessionDao.upsertSession(remote.toEntity(session.localId))
                    terminalDao.upsertTerminal(binding.copy(updatedAtEpochMillis = nowMillis()))
                    syncJobDao.markSucceeded(job.jobId, nowMillis())
                }
            }

            OfflineSyncOperation.SALE_CREATE -> {
                val aggregate = saleDao.getSaleAggregate(job.entityLocalId)
                if (aggregate == null) {
                    syncJobDao.deleteJob(job.jobId)
                    return
                }
                val remote = localJson.decodeFromJsonElement(SaleSummary.serializer(), data)
                // The job is deleted only after the sale is persisted. If persisting throws, the
                // job remains.
                persistRemoteSale(remote, aggregate, aggregate.sale.localSessionId)
                syncJobDao.deleteJob(job.jobId)
            }

            OfflineSyncOperation.CASH_COLLECT -> {
                val tender = saleDao.getTender(job.entityLocalId)
                if (tender == null) {
                    syncJobDao.deleteJob(job.jobId)
                    return
                }
                // A tender whose sale is missing throws, and the job is kept.
                val aggregate = saleDao.getSaleAggregate(tender.localSaleId)
                    ?: error("Sale is missing")
                val collection = localJson.decodeFromJsonElement(SaleCollectionSummary.serializer(), data)
                persistRemoteSale(collection.sale, aggregate, aggregate.sale.localSessionId)
                syncJobDao.deleteJob(job.jobId)
            }

            OfflineSyncOperation.SALE_REFUND -> {
                val tender = saleDao.getTender(job.entityLocalId)
                if (tender == null) {
                    syncJobDao.deleteJob(job.jobId)
                    return
                }
                val aggregate = saleDao.getSaleAggregate(tender.localSaleId)
                    ?: error("Sale is missing")
                val remote = localJson.decodeFromJsonElement(SaleSummary.serializer(), data)
                persistRemoteSale(remote, aggregate, aggregate.sale.localSessionId)
                syncJobDao.deleteJob(job.jobId)
            }

            else -> Unit
        }
    }
}
