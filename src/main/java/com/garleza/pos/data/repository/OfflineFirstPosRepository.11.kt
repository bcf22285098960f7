package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.db.SyncJobDao
import com.garleza.pos.db.SyncJobStatus
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.OfflineSyncConflictStatus
import java.time.Instant

class OfflineFirstPosRepository(
    private val api: PosApi?,
    private val terminalDao: TerminalBindingDao,
    private val syncJobDao: SyncJobDao,
) : PosRepository {

    override suspend fun syncPendingJobs() {
        if (!canUseRemoteApi()) return
        val now = Instant.now()
        // Jobs left RUNNING since before the cutoff, ten minutes (600 seconds) ago, are recovered
        // first so an interrupted run does not strand them.
        syncJobDao.recoverStaleRunningJobs(
            now.minusSeconds(10 * 60L),
            now,
            now,
        )
        // This runs before listing so a manager-approved retry, reset to PENDING with
        // nextAttemptAt = now, is replayed in this same run.
        applyServerConflictDecisions(now)
        val jobs = syncJobDao.listPendingJobs(now).sortedWith(OfflineReplayPolicy.jobComparator)
        val completedBatch = submitOfflineSyncBatch(jobs)
        for (job in jobs) {
            // Jobs finished by the batch submit, or handled only through batches, are never
            // replayed one by one.
            if (job.jobId in completedBatch || isBatchManagedJob(job)) continue
            syncJobDao.upsertJob(job.copy(status = SyncJobStatus.RUNNING, updatedAt = Instant.now(), lastError = null))
            try {
                processSyncJob(job)
            } catch (failure: Throwable) {
                val nextAttempt = job.retryCount + 1
                // nextAttempt counts this failure. A retryable failure becomes FAILED with a
                // delay; any other becomes BLOCKED with no next attempt.
                val disposition = OfflineReplayPolicy.failureDisposition(failure, nextAttempt)
                val failedAt = Instant.now()
                syncJobDao.upsertJob(
                    job.copy(
                        status = if (disposition == ReplayFailureDisposition.RETRY) {
                            SyncJobStatus.FAILED
                        } else {
                            SyncJobStatus.BLOCKED
                        },
                        retryCount = nextAttempt,
                        nextAttemptAt = if (disposition == ReplayFailureDisposition.RETRY) {
                            failedAt.plusSeconds(OfflineReplayPolicy.retryDelaySeconds(nextAttempt))
                        } else {
                            null
                        },
                        lastError = OfflineReplayPolicy.safeErrorMessage(failure, disposition).take(500),
                        updatedAt = failedAt,
                    ),
                )
                // A retryable failure ends this sync run.
                if (disposition == ReplayFailureDisposition.RETRY) {
                    throw RetryableOfflineReplayException(job.jobId)
                }
            }
        }
    }

    private suspend fun applyServerConflictDecisions(now: Instant) {
        val blockedJobs = syncJobDao.listServerBlockedJobs()
        if (blockedJobs.isEmpty()) return
        val binding = terminalDao.getActiveBinding() ?: return
        val terminalId = binding.externalTerminalId ?: return
        // Any fetch failure, including a null api, leaves every blocked job unchanged until a
        // later run.
        val serverConflicts = runCatching {
            requireNotNull(api).getTerminalSyncConflicts(binding.storeId, terminalId)
        }.getOrElse { return }
        val conflictsById = serverConflicts.associateBy { it.id }
        for (job in blockedJobs) {
            // Jobs with no server conflict id, or whose conflict the server did not return, are
            // skipped.
            val remoteConflict = conflictsById[job.serverConflictId ?: continue] ?: continue
            val nextJob = when (remoteConflict.status) {
                OfflineSyncConflictStatus.RETRY_REQUESTED -> job.copy(
                    status = SyncJobStatus.PENDING,
                    nextAttemptAt = now,
                    serverConflictId = null,
                    serverConflictReason = null,
                    updatedAt = now,
                    lastError = remoteConflict.resolutionNote?.take(350)?.let {
                        "Manager approved retry: $it"
                    } ?: "Manager approved this mutation for retry",
                )
                OfflineSyncConflictStatus.DISCARDED -> job.copy(
                    status = SyncJobStatus.COMPLETED,
                    nextAttemptAt = null,
                    updatedAt = now,
                    lastError = remoteConflict.resolutionNote?.take(350)?.let {
                        "Discarded by manager: $it"
                    } ?: "Discarded by manager",
                )
                OfflineSyncConflictStatus.RESOLVED -> job.copy(
                    status = SyncJobStatus.COMPLETED,
                    nextAttemptAt = null,
                    updatedAt = now,
                    lastError = "The POS service reports this mutation as resolved",
                )
                // Conflicts still OPEN are left blocked without a write.
                OfflineSyncConflictStatus.OPEN -> continue
            }
            syncJobDao.upsertJob(nextJob)
        }
    }

}
