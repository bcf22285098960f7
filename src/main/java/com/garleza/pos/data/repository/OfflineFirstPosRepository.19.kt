package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType
import com.garleza.pos.db.SyncJobDao
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.model.CreateSaleLineRequest
import com.garleza.pos.model.CreateSaleRequest

// Syncing a queued sale job: loads the sale and its session, syncs the session first when needed,
// creates the remote sale, then stores the result and removes the job.
class OfflineFirstPosRepository(
    private val api: PosApi?,
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao,
    private val syncJobDao: SyncJobDao,
) : PosRepository {

    private suspend fun syncSaleJob(job: SyncJobEntity) {
        // If the sale no longer exists, the job is dropped rather than retried.
        val aggregate = saleDao.getSaleAggregate(job.entityLocalId) ?: run {
            syncJobDao.deleteJob(job.jobId)
            return
        }
        var session = sessionDao.getSession(aggregate.sale.localSessionId)
            ?: error("Session ${aggregate.sale.localSessionId} is missing")
        if (session.remoteSessionRef == null) {
            // The session is synced inline so the request below has a remote session reference.
            syncSessionJob(SyncJobEntity(entityType = SyncEntityType.SESSION, entityLocalId = session.localSessionId, action = SyncActionType.UPSERT, payloadJson = "{}"))
            // Re-read because that sync updates the stored session.
            session = sessionDao.getSession(session.localSessionId) ?: session
        }
        // An already-synced sale makes the job obsolete.
        if (aggregate.sale.remoteSaleId != null) {
            syncJobDao.deleteJob(job.jobId)
            return
        }
        val remoteApi = requireNotNull(api)
        // The key depends only on the local sale id, so every retry of this job sends the same
        // key, e.g. "android-sale-create:42".
        val response = remoteApi.createSale(
            request = CreateSaleRequest(
                posSessionRef = session.remoteSessionRef
                    ?: error("Remote session reference is required before syncing a sale"),
                saleReference = aggregate.sale.saleReference
                    ?: error("Sale reference is required before syncing a sale"),
                customerRef = aggregate.sale.customerRef,
                currency = aggregate.sale.currency,
                lines = aggregate.lines.sortedBy { it.lineNumber }.map { line ->
                    CreateSaleLineRequest(
                        itemId = line.itemId
                            ?: error("Catalog item id is required before syncing a sale"),
                        quantity = line.quantity,
                        unitPrice = line.unitPrice,
                        manualPriceOverride = line.manualPriceOverride,
                    )
                },
                note = aggregate.sale.note,
            ),
            idempotencyKey = "android-sale-create:${aggregate.sale.localSaleId}",
        )
        persistRemoteSale(response, aggregate, session.localSessionId)
        // The job is deleted only after the result is stored, so a failure before this point
        // leaves it queued for retry.
        syncJobDao.deleteJob(job.jobId)
    }
}
