package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType
import com.garleza.pos.db.SyncJobDao
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.model.CollectSaleRequest
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.RefundSaleRequest

class OfflineFirstPosRepository(
    private val api: PosApi? = null,
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao,
    private val syncJobDao: SyncJobDao,
) : PosRepository {
    // Replays a queued tender job: collects or refunds the payment on the server,
    // stores the returned sale locally and then removes the job.
    private suspend fun syncTenderJob(job: SyncJobEntity) {
        // Nothing is left to replay, so the job is dropped instead of retried.
        val tender = saleDao.getTender(job.entityLocalId) ?: run {
            syncJobDao.deleteJob(job.jobId)
            return
        }
        var sale = saleDao.getSaleAggregate(tender.localSaleId) ?: run {
            syncJobDao.deleteJob(job.jobId)
            return
        }
        // The server needs the sale before a tender can be sent, so the sale is synced first and
        // re-read to pick up its remote id.
        if (sale.sale.remoteSaleId == null) {
            syncSaleJob(
                SyncJobEntity(
                    entityType = SyncEntityType.SALE,
                    entityLocalId = sale.sale.localSaleId,
                    actionType = SyncActionType.UPSERT,
                    payloadJson = "{}",
                ),
            )
            sale = saleDao.getSaleAggregate(sale.sale.localSaleId) ?: sale
        }
        val remoteSaleId = sale.sale.remoteSaleId ?: error("Remote sale id is required before syncing tenders")
        val session = sessionDao.getSession(sale.sale.localSessionId) ?: error("Cashier session not found")
        when (job.actionType) {
            SyncActionType.COLLECT -> {
                val remote = requireNotNull(api).collectSale(
                    remoteSaleId = remoteSaleId,
                    request = CollectSaleRequest(
                        tenderType = PosTenderType.fromStoredValue(tender.tenderType),
                        amount = tender.amount,
                        externalReference = tender.externalReference,
                        message = tender.message,
                        providerCode = tender.providerCode,
                    ),
                    idempotencyKey = "android-sale-collect:${tender.localTenderId}",
                )
                persistRemoteSale(remote.sale, sale, session.localSessionId)
            }

            SyncActionType.REFUND -> {
                // Reads "amount" from the job payload; {"amount":"12.50"} refunds 12.50. If the
                // key is missing or its value doesn't parse, the whole tender amount is refunded.
                val refundAmount = Regex("\"amount\":\"([^\"]+)\"")
                    .find(job.payloadJson)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.toBigDecimalOrNull()
                    ?.normalized()
                    ?: tender.amount
                // The refund is booked on the terminal's currently open shift, not on the sale's
                // original shift.
                val refundSession = sessionDao.getOpenSessionForTerminal(session.terminalId)
                    ?: error("Open a cashier shift before replaying the queued refund")
                val remoteRefundSessionId = refundSession.remoteSessionRef
                    ?: error("Remote refund shift is required before replaying the queued refund")
                val remoteSale = requireNotNull(api).refundSale(
                    remoteSaleId = remoteSaleId,
                    request = RefundSaleRequest(
                        sessionId = remoteRefundSessionId,
                        amount = refundAmount,
                        reason = tender.message?.takeIf { it.isNotBlank() } ?: "Customer return",
                        restoreStock = job.payloadJson.contains("\"returnToStock\":true"),
                    ),
                    idempotencyKey = "android-sale-refund:${sale.sale.localSaleId}",
                )
                persistRemoteSale(remoteSale, sale, session.localSessionId)
            }

            else -> Unit
        }
        // Reached only when nothing above threw; a failure keeps the job queued. Other action
        // types are dropped without a call.
        syncJobDao.deleteJob(job.jobId)
    }
}
