package com.garleza.pos.data.repository

import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.model.OfflineSyncMutation
import com.garleza.pos.model.OfflineSyncOperation
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class OfflineFirstPosRepository(
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao,
) : PosRepository {

    // Builds the sync mutation for a tender job: a sale refund or a cash collect.
    private suspend fun buildTenderBatchMutation(
        job: SyncJobEntity,
        openSessionMutations: Map<String, String>,
        createSaleMutations: Map<String, String>,
    ): OfflineSyncMutation? {
        val tender = saleDao.getTender(job.entityLocalId) ?: return null
        val aggregate = saleDao.getSaleAggregate(tender.localSaleId) ?: return null
        return when (job.actionType) {
            SyncActionType.REFUND -> {
                val saleId = aggregate.sale.remoteSaleId ?: return null
                val originalSession = sessionDao.getSession(aggregate.sale.localSessionId) ?: return null
                // The refund is booked to the terminal's currently open session, not the one the
                // sale was made in.
                val session = sessionDao.getOpenSessionForTerminal(originalSession.terminalId) ?: return null
                // Refund amount comes from the job payload only when it appears as a quoted string
                // with no space after the colon, e.g. "amount":"12.50" gives 12.50. A missing or
                // unparsable value falls back to the full tender amount.
                val amount = REFUND_AMOUNT_REGEX.find(job.payloadJson)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.toBigDecimalOrNull()
                    ?.normalized()
                    ?: tender.amount.normalized()
                val sessionId = session.remoteSessionRef
                val sessionMutationId = openSessionMutations[session.localSessionId]
                // The session must already be synced or be opened by a mutation in this batch;
                // otherwise the job waits.
                if (sessionId == null && sessionMutationId == null) return null
                OfflineSyncMutation(
                    jobId = job.jobId,
                    operation = OfflineSyncOperation.SALE_REFUND,
                    idempotencyKey = "android-sale-refund:${aggregate.sale.localSaleId}",
                    payload = buildJsonObject {
                        put("saleId", saleId)
                        if (sessionId != null) {
                            put("sessionId", sessionId)
                        } else {
                            put("sessionMutationId", requireNotNull(sessionMutationId))
                        }
                        put("amount", amount.toPlainString())
                        // A blank message falls back to the default reason.
                        put("reason", tender.message?.takeIf { it.isNotBlank() } ?: "Customer return")
                        // True only for the exact text "returnToStock":true with no whitespace;
                        // any other form sends false.
                        put("returnToStock", job.payloadJson.contains("\"returnToStock\":true"))
                    },
                )
            }
            SyncActionType.COLLECT -> {
                // Only cash tenders are collected.
                if (tender.tenderType != "CASH") return null
                val saleId = aggregate.sale.remoteSaleId
                val saleMutationId = createSaleMutations[aggregate.sale.localSaleId]
                // The sale must be synced or be created earlier in this batch.
                if (saleId == null && saleMutationId == null) return null
                OfflineSyncMutation(
                    jobId = job.jobId,
                    operation = OfflineSyncOperation.CASH_COLLECT,
                    idempotencyKey = "android-sale-collect:${tender.localTenderId}",
                    payload = buildJsonObject {
                        if (saleId != null) {
                            put("saleId", saleId)
                        } else {
                            put("saleMutationId", requireNotNull(saleMutationId))
                        }
                        put("amount", tender.amount.normalized().toPlainString())
                        tender.externalReference?.let { put("externalReference", it) }
                        tender.message?.let { put("note", it) }
                    },
                )
            }
            else -> null
        }
    }

    companion object {
        private val REFUND_AMOUNT_REGEX = "\"amount\":\"([^\"]+)\"".toRegex()
    }
}
