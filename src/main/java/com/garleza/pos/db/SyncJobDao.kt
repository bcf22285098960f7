package com.garleza.pos.db

import java.time.Instant

import kotlinx.coroutines.flow.Flow

/**
 * Callers pass in every timestamp, so due and stale cutoffs follow the caller's clock.
 */
interface SyncJobDao {
    suspend fun upsertJob(job: SyncJobEntity)

    suspend fun deleteJob(jobId: String)

    fun observePendingJobCount(): Flow<Int>

    suspend fun listPendingJobs(before: Instant): List<SyncJobEntity>

    suspend fun listServerBlockedJobs(): List<SyncJobEntity>

    suspend fun recoverStaleRunningJobs(
        staleBefore: Instant,
        retryAt: Instant,
        now: Instant
    ): Int
}
