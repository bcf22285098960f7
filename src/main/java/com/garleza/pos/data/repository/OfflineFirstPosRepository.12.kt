package com.garleza.pos.data.repository

import com.garleza.pos.api.ApiException
import com.garleza.pos.api.PosApi
import com.garleza.pos.db.SyncJobDao
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.db.SyncJobStatus
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.OfflineSyncBatchRequest
import com.garleza.pos.model.OfflineSyncMutationStatus
import java.time.Instant
import java.util.UUID

class OfflineFirstPosRepository(
    private val api: PosApi?,
    internal val terminalDao: TerminalBindingDao,
    internal val syncJobDao: SyncJobDao,
) : PosRepository {

    // Prunes jobs that were already applied, sends the rest as one batch to the server and
    // records each returned mutation status. Returns the ids of the jobs that are done.
    private suspend fun submitOfflineSyncBatch(jobs: List<SyncJobEntity>): Set<String> {
        // Without a bound terminal, nothing is pruned or sent.
        val binding = terminalDao.getActiveBinding() ?: return emptySet()
        val remoteTerminalId = binding.externalTerminalId ?: return emptySet()
        val locallyCompletedIds = pruneAlreadyAppliedBatchJobs(jobs)
        val candidates = buildOfflineBatchCandidates(
            jobs.filterNot { it.jobId in locallyCompletedIds },
            binding,
        )
        if (candidates.isEmpty()) return locallyCompletedIds

        val batchId = UUID.randomUUID().toString()
        val startedAt = Instant.now()
        // Candidates are marked RUNNING before the network call, clearing any pending schedule and
        // error.
        candidates.forEach { candidate ->
            syncJobDao.upsertJob(
                candidate.job.copy(
                    status = SyncJobStatus.RUNNING,
                    nextAttemptAt = null,
                    lastError = null,
                    updatedAt = startedAt,
                ),
            )
        }

        val response = try {
            // A null api is handled like a failed call, through the catch block.
            val api = requireNotNull(api)
            api.submitOfflineSyncBatch(
                OfflineSyncBatchRequest(batchId, remoteTerminalId, candidates.map { it.mutation }),
                "android-sync-batch:$batchId",
            )
        } catch (failure: Throwable) {
            var retryScheduled = false
            candidates.forEach { candidate ->
                retryScheduled = markBatchFailure(candidate.job, failure) || retryScheduled
            }
            if (retryScheduled) {
                throw RetryableOfflineReplayException(candidates.first().job.jobId)
            }
            // When no candidate got a retry, all of them count as finished along with the pruned
            // jobs.
            return candidates.mapTo(locallyCompletedIds.toMutableSet()) { it.job.jobId }
        }

        val expectedIds = candidates.map { it.job.jobId }.toSet()
        val resultsById = response.results.associateBy { it.clientMutationId }
        // Reject the whole batch if the response echoes a different batch or terminal, or if its
        // results are not exactly one per submitted job. associateBy keeps only the last
        // duplicate, so the size check catches repeated clientMutationIds.
        if (
            response.batchId != batchId ||
            response.terminalId != remoteTerminalId ||
            resultsById.keys != expectedIds ||
            resultsById.size != response.results.size
        ) {
            val protocolFailure = ApiException(
                502,
                "Offline batch response did not match the submitted mutations",
            )
            candidates.forEach { candidate ->
                markBatchFailure(candidate.job, protocolFailure)
            }
            // A mismatched response always throws, whatever markBatchFailure returned.
            throw RetryableOfflineReplayException(candidates.first().job.jobId)
        }

        var retryScheduled = false
        candidates.forEach { candidate ->
            val result = requireNotNull(resultsById[candidate.job.jobId])
            when (result.status) {
                OfflineSyncMutationStatus.ACCEPTED,
                OfflineSyncMutationStatus.ALREADY_APPLIED -> {
                    runCatching { persistAcceptedBatchMutation(candidate.job, result) }
                        .exceptionOrNull()
                        ?.let { persistenceFailure ->
                            retryScheduled = markBatchFailure(candidate.job, persistenceFailure) || retryScheduled
                        }
                }

                OfflineSyncMutationStatus.RETRYABLE -> {
                    val attemptNumber = candidate.job.retryCount + 1
                    val failedAt = Instant.now()
                    // retryCount 0 gives attempt 1 and a retry; retryCount 7 gives attempt 8,
                    // which is BLOCKED with no next attempt.
                    val canRetry = attemptNumber < 8
                    syncJobDao.upsertJob(
                        candidate.job.copy(
                            status = if (canRetry) SyncJobStatus.FAILED else SyncJobStatus.BLOCKED,
                            retryCount = attemptNumber,
                            nextAttemptAt = if (canRetry) {
                                failedAt.plusSeconds(OfflineReplayPolicy.retryDelaySeconds(attemptNumber))
                            } else {
                                null
                            },
                            lastError = if (canRetry) {
                                "Offline replay temporarily unavailable (${result.outcomeCode.take(80)})"
                            } else {
                                "Offline replay stopped after repeated temporary failures (${result.outcomeCode.take(80)})"
                            },
                            outcomeCode = result.outcomeCode,
                            updatedAt = failedAt,
                        ),
                    )
                    retryScheduled = canRetry || retryScheduled
                }

                OfflineSyncMutationStatus.REJECTED -> {
                    syncJobDao.upsertJob(
                        candidate.job.copy(
                            status = SyncJobStatus.BLOCKED,
                            retryCount = candidate.job.retryCount + 1,
                            nextAttemptAt = null,
                            lastError = "Server review required (${result.outcomeCode.take(80)})",
                            conflictId = result.conflictId,
                            outcomeCode = result.outcomeCode,
                            updatedAt = Instant.now(),
                        ),
                    )
                }

                else -> Unit
            }
        }
        // Throw only after every result is stored, so one retryable mutation does not lose the
        // accepted ones.
        if (retryScheduled) {
            throw RetryableOfflineReplayException(candidates.first().job.jobId)
        }
        // Rejected and blocked jobs are reported as finished too.
        return expectedIds + locallyCompletedIds
    }
}
