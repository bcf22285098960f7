/*
 * Room DAO for the sync_jobs table. Jobs are written by upsert, listed for work when PENDING or
 * FAILED and due, and deleted by id. The observed count includes every job not COMPLETED, so
 * RUNNING and BLOCKED jobs count too.
 */
package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import java.time.Instant

import kotlinx.coroutines.flow.Flow

@Dao
interface SyncJobDao {
    @Upsert
    suspend fun upsertJob(job: SyncJobEntity)

    @Query("DELETE FROM sync_jobs WHERE jobId = :jobId")
    suspend fun deleteJob(jobId: String)

    @Query("SELECT COUNT(*) FROM sync_jobs WHERE jobStatus != 'COMPLETED'")
    fun observePendingJobCount(): Flow<Int>

    /**
     * A null nextAttemptAt makes a job due at once, and the oldest jobs come first.
     */
    @Query("SELECT * FROM sync_jobs WHERE jobStatus IN ('PENDING', 'FAILED') AND (nextAttemptAt IS NULL OR nextAttemptAt <= :before) ORDER BY createdAt ASC")
    suspend fun listPendingJobs(before: Instant): List<SyncJobEntity>

    @Query("SELECT * FROM sync_jobs WHERE jobStatus = 'BLOCKED' AND serverConflictId IS NOT NULL ORDER BY createdAt ASC")
    suspend fun listServerBlockedJobs(): List<SyncJobEntity>

    /**
     * Returns how many RUNNING jobs last updated at or before staleBefore were reset to PENDING
     * and due at retryAt.
     */
    @Query("UPDATE sync_jobs SET jobStatus = 'PENDING', nextAttemptAt = :retryAt, updatedAt = :now WHERE jobStatus = 'RUNNING' AND updatedAt <= :staleBefore")
    suspend fun recoverStaleRunningJobs(
        staleBefore: Instant,
        retryAt: Instant,
        now: Instant
    ): Int
}
