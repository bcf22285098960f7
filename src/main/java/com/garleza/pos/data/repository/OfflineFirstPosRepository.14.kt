package com.garleza.pos.data.repository

import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.StoreConfigDao
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.model.OfflineSyncMutation
import com.garleza.pos.model.OfflineSyncOperation
import java.math.BigDecimal
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class OfflineFirstPosRepository internal constructor(
    private val storeDao: StoreConfigDao,
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao,
) : PosRepository {

    private suspend fun buildSessionBatchMutation(
        job: SyncJobEntity,
        terminal: TerminalBindingEntity,
        openSessionMutationIds: Map<String, String>,
    ): OfflineSyncMutation? {
        val session = sessionDao.getSession(job.entityLocalId) ?: return null
        // Sessions bound to another terminal are skipped.
        if (session.terminalId != terminal.terminalId) return null
        return when (job.actionType) {
            SyncActionType.UPSERT -> {
                // A shift that already has a remote reference is not opened again.
                if (session.remoteSessionRef != null) return null
                OfflineSyncMutation(
                    mutationId = job.jobId,
                    operation = OfflineSyncOperation.SHIFT_OPEN,
                    idempotencyKey = "android-shift-open:${session.localSessionId}",
                    payload = buildJsonObject {
                        put("openingFloat", session.openingFloat.normalized().toPlainString())
                        put(
                            "currency",
                            session.currency.ifBlank {
                                storeDao.getStore(session.storeId)?.requireOperatingCurrency().orEmpty()
                            },
                        )
                    },
                )
            }
            SyncActionType.CLOSE_SESSION -> {
                val remoteSessionId = session.remoteSessionRef
                val openMutationId = openSessionMutationIds[session.localSessionId]
                // A close can only be sent once the shift exists remotely or its open mutation is
                // queued alongside it. Until then the job is skipped (null).
                if (remoteSessionId == null && openMutationId == null) return null
                OfflineSyncMutation(
                    mutationId = job.jobId,
                    operation = OfflineSyncOperation.SHIFT_CLOSE,
                    idempotencyKey = "android-shift-close:${session.localSessionId}",
                    payload = buildJsonObject {
                        // The server ID wins once it is known. Otherwise the shift-open mutation
                        // is referenced by its mutation ID, which only works when that mutation is
                        // in the same batch.
                        if (remoteSessionId != null) put("sessionId", remoteSessionId)
                        else put("sessionMutationId", requireNotNull(openMutationId))
                        // A missing closing cash amount is sent as zero.
                        put("closingCashAmount", (session.closingCash ?: BigDecimal.ZERO).normalized().toPlainString())
                    },
                )
            }
            else -> null
        }
    }

    private suspend fun buildSaleBatchMutation(
        job: SyncJobEntity,
        openSessionMutationIds: Map<String, String>,
    ): OfflineSyncMutation? {
        if (job.actionType != SyncActionType.UPSERT) return null
        val aggregate = saleDao.getSaleAggregate(job.entityLocalId) ?: return null
        if (aggregate.sale.remoteSaleId != null) return null
        val session = sessionDao.getSession(aggregate.sale.localSessionId) ?: return null
        val remoteSessionId = session.remoteSessionRef
        val openMutationId = openSessionMutationIds[session.localSessionId]
        // Same rule as for closing a shift: without a remote session or a batched open mutation,
        // the sale waits.
        if (remoteSessionId == null && openMutationId == null) return null
        // Lines without a catalogue item cannot be sent to the server yet.
        if (aggregate.lines.any { it.itemId == null }) return null
        val reference = aggregate.sale.saleReference ?: return null
        return OfflineSyncMutation(
            mutationId = job.jobId,
            operation = OfflineSyncOperation.SALE_CREATE,
            idempotencyKey = "android-sale-create:${aggregate.sale.localSaleId}",
            payload = buildJsonObject {
                if (remoteSessionId != null) put("sessionId", remoteSessionId)
                else put("sessionMutationId", requireNotNull(openMutationId))
                put("saleReference", reference)
                aggregate.sale.customerRef?.let { put("customerReference", it) }
                put("currency", aggregate.sale.currency)
                put("lines", buildJsonArray {
                    // Lines are sent in lineNumber order whatever order the DAO returns.
                    aggregate.lines.sortedBy { it.lineNumber }.forEach { line ->
                        add(buildJsonObject {
                            // Cannot throw, because sales with a null itemId were rejected above.
                            put("itemId", requireNotNull(line.itemId))
                            // Quantity passes 4 to normalized, while prices use its default.
                            put("quantity", line.quantity.normalized(4).toPlainString())
                            put("unitPrice", line.unitPrice.normalized().toPlainString())
                            put("manualPriceOverride", line.manualPriceOverride)
                        })
                    }
                })
                aggregate.sale.note?.let { put("note", it) }
            },
        )
    }

}
