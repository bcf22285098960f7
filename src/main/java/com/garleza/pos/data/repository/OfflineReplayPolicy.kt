/*
 * Controls how queued offline sync jobs are replayed. jobComparator sorts jobs by phase, then
 * creation time, then job id. After a failed attempt, failureDisposition chooses retry or block,
 * and retryDelaySeconds sets the wait before the next try. safeErrorMessage builds text from only
 * the status code or exception class name.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.api.ApiException
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType
import com.garleza.pos.db.SyncJobEntity

internal object OfflineReplayPolicy {
    const val MAX_ATTEMPTS = 8

    val jobComparator: Comparator<SyncJobEntity> = compareBy<SyncJobEntity>(
        { phase(it) },
        { it.createdAt },
        { it.jobId },
    )

    // Client errors are permanent rejections, except timeout, too-early and rate-limit responses.
    fun failureDisposition(error: Throwable, attemptNumber: Int): ReplayFailureDisposition {
        // A job blocks once it reaches eight attempts, whatever the error was.
        if (attemptNumber >= MAX_ATTEMPTS) return ReplayFailureDisposition.BLOCK
        // A non-ApiException yields null, which is never in 400..499, so it is retried. The cast
        // on the next line runs only after that check passes.
        val rejected = (error as? ApiException)?.statusCode in 400..499 &&
            (error as ApiException).statusCode !in setOf(408, 425, 429)
        return if (rejected) ReplayFailureDisposition.BLOCK else ReplayFailureDisposition.RETRY
    }

    // Exponential backoff from 15 seconds, capped at 300 seconds.
    fun retryDelaySeconds(attemptNumber: Int): Long {
        // Attempt 1 gives 15 seconds, attempt 2 gives 30 and attempt 5 gives 240. Attempt 6 or
        // later gives 480, capped to 300, and attempts below 1 also give 15.
        val exponent = (attemptNumber - 1).coerceIn(0, 5)
        return (15L shl exponent).coerceAtMost(300L)
    }

    fun safeErrorMessage(error: Throwable, disposition: ReplayFailureDisposition): String {
        val statusCode = (error as? ApiException)?.statusCode
        return when {
            disposition == ReplayFailureDisposition.BLOCK && statusCode != null ->
                "Server rejected replay (HTTP $statusCode). Review this transaction before retrying."
            disposition == ReplayFailureDisposition.BLOCK ->
                "Replay stopped after $MAX_ATTEMPTS attempts. Review this transaction before retrying."
            statusCode != null -> "Replay temporarily unavailable (HTTP $statusCode)."
            else -> "Replay temporarily unavailable (${error::class.java.simpleName})."
        }
    }

    /**
     * Terminal jobs sort first and receipts come after session close. Any unlisted combination,
     * such as another session action, gets 70 and sorts last.
     */
    private fun phase(job: SyncJobEntity): Int = when {
        job.entityType == SyncEntityType.TERMINAL -> 0
        job.entityType == SyncEntityType.SESSION && job.actionType == SyncActionType.UPSERT -> 10
        job.entityType == SyncEntityType.SALE -> 20
        job.entityType == SyncEntityType.TENDER && job.actionType == SyncActionType.COLLECT -> 30
        job.entityType == SyncEntityType.TENDER && job.actionType == SyncActionType.REFUND -> 40
        job.entityType == SyncEntityType.SESSION && job.actionType == SyncActionType.CLOSE_SESSION -> 50
        job.entityType == SyncEntityType.RECEIPT -> 60
        else -> 70
    }
}
