package com.garleza.pos.data.repository

import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType
import com.garleza.pos.db.SyncJobDao
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.model.OfflineSyncMutation
import com.garleza.pos.model.OfflineSyncOperation

class OfflineFirstPosRepository(
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao,
    private val syncJobDao: SyncJobDao,
) : PosRepository {
    private suspend fun pruneAlreadyAppliedBatchJobs(jobs: List<SyncJobEntity>): Set<String> {
        val completedJobIds = linkedSetOf<String>()
        jobs.forEach { job ->
            val alreadyApplied = when {
                job.entityType == SyncEntityType.SESSION && job.actionType == SyncActionType.UPSERT ->
                    sessionDao.getSession(job.entityLocalId)?.remoteSessionRef != null
                job.entityType == SyncEntityType.SALE && job.actionType == SyncActionType.UPSERT ->
                    saleDao.getSaleAggregate(job.entityLocalId)?.sale?.remoteSaleId != null
                else -> false
            }
            if (!alreadyApplied) return@forEach
            // Each job is deleted before its id is recorded, so the returned set lists only
            // deleted jobs.
            syncJobDao.deleteJob(job.jobId)
            completedJobIds += job.jobId
        }
        return completedJobIds
    }

    private suspend fun isBatchManagedJob(job: SyncJobEntity): Boolean =
        when (job.entityType) {
            SyncEntityType.SESSION -> job.actionType == SyncActionType.UPSERT || job.actionType == SyncActionType.CLOSE_SESSION
            SyncEntityType.SALE -> job.actionType == SyncActionType.UPSERT
            SyncEntityType.TENDER -> when (job.actionType) {
                // Only cash collections are batched. A tender row that no longer exists yields
                // false and is left out.
                SyncActionType.COLLECT -> saleDao.getTender(job.entityLocalId)?.tenderType == "CASH"
                SyncActionType.REFUND -> true
                else -> false
            }
            SyncEntityType.TERMINAL, SyncEntityType.RECEIPT -> false
        }

    private suspend fun buildOfflineBatchCandidates(
        jobs: List<SyncJobEntity>,
        entity: TerminalBindingEntity,
    ): List<OfflineBatchCandidate> {
        val candidates = mutableListOf<OfflineBatchCandidate>()
        val openSessionBatchJobIds = mutableMapOf<String, String>()
        val createSaleBatchJobIds = mutableMapOf<String, String>()

        for (job in jobs) {
            // A single offline batch holds at most 50 mutations.
            if (candidates.size >= 50) break
            val mutation = when (job.entityType) {
                SyncEntityType.SESSION -> buildSessionBatchMutation(job, entity, openSessionBatchJobIds)
                SyncEntityType.SALE -> buildSaleBatchMutation(job, openSessionBatchJobIds)
                SyncEntityType.TENDER -> buildTenderBatchMutation(job, openSessionBatchJobIds, createSaleBatchJobIds)
                SyncEntityType.TERMINAL, SyncEntityType.RECEIPT -> null
            } ?: continue

            candidates += OfflineBatchCandidate(job, mutation)
            when (mutation.operation) {
                // Record batch job ids only after the candidate is added, so a later sale or
                // tender in the same pass can refer to a shift or sale opened earlier in `jobs`. A
                // parent that comes later in the list is not seen.
                OfflineSyncOperation.SHIFT_OPEN -> openSessionBatchJobIds[job.entityLocalId] = job.jobId
                OfflineSyncOperation.SALE_CREATE -> createSaleBatchJobIds[job.entityLocalId] = job.jobId
                else -> Unit
            }
        }
        return candidates
    }

}
