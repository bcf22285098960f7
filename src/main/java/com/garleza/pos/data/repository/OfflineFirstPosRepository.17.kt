package com.garleza.pos.data.repository

import com.garleza.pos.api.ApiException
import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.SyncEntityType
import com.garleza.pos.db.SyncJobDao
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.db.SyncJobStatus
import java.math.BigDecimal
import java.time.Instant

class OfflineFirstPosRepository(
    private val api: PosApi?,
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao,
    private val syncJobDao: SyncJobDao
) : PosRepository {

    // Records the failed attempt; returns true when the job is scheduled for another retry.
    private suspend fun markBatchFailure(job: SyncJobEntity, failure: Throwable): Boolean {
        val nextAttempt = job.retryCount + 1
        val disposition = OfflineReplayPolicy.failureDisposition(failure, nextAttempt)
        val now = Instant.now()
        // A RETRY disposition marks the job FAILED with a delayed nextAttemptAt. Any other
        // disposition marks it BLOCKED with no next attempt time.
        val terminal = disposition == ReplayFailureDisposition.RETRY
        val status = if (terminal) SyncJobStatus.FAILED else SyncJobStatus.BLOCKED
        val nextAttemptAt = if (terminal) {
            now.plusSeconds(OfflineReplayPolicy.retryDelaySeconds(nextAttempt))
        } else {
            null
        }
        // The incremented retryCount is saved, and lastError is cut to 500 characters.
        syncJobDao.upsertJob(
            job.copy(
                status = status,
                retryCount = nextAttempt,
                nextAttemptAt = nextAttemptAt,
                lastError = OfflineReplayPolicy.safeErrorMessage(failure, disposition).take(500),
                updatedAt = now
            )
        )
        return terminal
    }

    override suspend fun refreshPendingElectronicSales() {
        if (!canUseRemoteApi()) return
        val pendingSales = (saleDao.getPendingElectronicSales() +
            saleDao.getPendingProviderRefundSales()).distinctBy { it.sale.localSaleId }
        pendingSales.forEach { aggregate ->
            val remoteSaleId = aggregate.sale.remoteSaleId ?: return@forEach
            val remoteSale = requireNotNull(api).getSale(remoteSaleId)
            // Detect remote refunds that we didn't previously know about
            val knownRemoteRefundIds = aggregate.refunds
                .filter { it.status == "COMPLETED" }
                .map { it.remoteRefundId }
                .toSet()
            // Known refund ids are collected first, so they reflect only what was stored locally
            // before this refresh.
            persistRemoteSale(remoteSale, aggregate, aggregate.sale.localSessionId)

            remoteSale.refunds
                .filter { it.status == "COMPLETED" && it.id !in knownRemoteRefundIds && it.cashAmount > BigDecimal.ZERO }
                .forEach { refund ->
                    val session = sessionDao.getSessionByRemoteRef(refund.sessionId) ?: return@forEach
                    // Expected cash is floored at zero. For example, 30 minus a refund of 50 gives
                    // 0.
                    sessionDao.upsertSession(
                        session.copy(
                            expectedCash = session.expectedCash
                                .subtract(refund.cashAmount)
                                .max(BigDecimal.ZERO)
                                .normalized()
                        )
                    )
                }
        }
    }

    private suspend fun processSyncJob(job: SyncJobEntity) {
        when (job.entityType) {
            SyncEntityType.SESSION -> syncSessionJob(job)
            SyncEntityType.SALE -> syncSaleJob(job)
            SyncEntityType.TENDER -> syncTenderJob(job)
            // This always throws a 410 ApiException.
            SyncEntityType.TERMINAL -> syncTerminalJob()
            // Receipt jobs are deleted without any remote call.
            SyncEntityType.RECEIPT -> syncJobDao.deleteJob(job.jobId)
            else -> Unit
        }
    }

    private fun syncTerminalJob(): Nothing {
        throw ApiException(
            410,
            "Legacy terminal registration is disabled. Enroll this device with a one-time activation code."
        )
    }

}
