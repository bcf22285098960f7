/*
 * Room queries over print_jobs: jobs are upserted, listed oldest first while PENDING, PRINTING or
 * FAILED, taken one at a time through claim, and moved from stuck PRINTING back to FAILED by
 * recoverStalePrinting; the observe methods give live Flows.
 */
package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import java.time.Instant
import kotlinx.coroutines.flow.Flow

@Dao
interface PrintJobDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(job: PrintJobEntity)

    @Query("SELECT * FROM print_jobs WHERE jobId = :jobId")
    suspend fun get(jobId: String): PrintJobEntity?

    @Query(
        """
        SELECT * FROM print_jobs
        WHERE jobStatus IN ('PENDING', 'PRINTING', 'FAILED')
        ORDER BY createdAt ASC
        LIMIT :limit
    """
    )
    suspend fun listOutstanding(limit: Int = 10): List<PrintJobEntity>

    @Transaction
    @Query(
        """
        UPDATE print_jobs
        SET jobStatus = 'PRINTING',
            attemptCount = attemptCount + 1,
            updatedAt = :now
        WHERE jobId = :jobId
          AND jobStatus IN ('PENDING', 'FAILED')
    """
    )
    /**
     * Returns rows changed: 1 when this caller moved a PENDING or FAILED job to PRINTING and
     * counted the attempt, 0 when the job is absent or in any other state.
     */
    suspend fun claim(jobId: String, now: Instant): Int

    @Query(
        """
        UPDATE print_jobs
        SET jobStatus = 'FAILED',
            nextAttemptAt = :staleBefore,
            updatedAt = :now
        WHERE jobStatus = 'PRINTING'
          AND updatedAt <= :staleBefore
    """
    )
    /**
     * With staleBefore 10:05, a job last updated at 10:00 becomes FAILED; one updated at 10:06
     * stays PRINTING.
     */
    suspend fun recoverStalePrinting(staleBefore: Instant, now: Instant): Int

    @Query("SELECT * FROM print_jobs ORDER BY createdAt DESC LIMIT :limit")
    fun observeRecent(limit: Int = 20): Flow<List<PrintJobEntity>>

    @Query("SELECT COUNT(*) FROM print_jobs WHERE jobStatus IN ('PENDING', 'PRINTING', 'FAILED')")
    fun observePendingCount(): Flow<Int>
}
