/*
 * Describes one row of the sync_jobs Room table: an action queued against a local entity, carried
 * as a JSON payload together with its status and retry details.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant
import java.util.UUID

/**
 * A new job gets a random UUID key, starts PENDING with zero retries, and stamps both timestamps
 * when it is constructed.
 */
@Entity(tableName = "sync_jobs")
data class SyncJobEntity(
    @PrimaryKey val jobId: String = UUID.randomUUID().toString(),
    val entityType: SyncEntityType,
    val entityLocalId: String,
    val actionType: SyncActionType,
    val payloadJson: String,
    val jobStatus: SyncJobStatus = SyncJobStatus.PENDING,
    val retryCount: Int = 0,
    val nextAttemptAt: Instant? = null,
    val lastError: String? = null,
    val serverConflictId: String? = null,
    val serverOutcomeCode: String? = null,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = Instant.now()
)
