/*
 * Defines one Room row in override_events for each supervisor override decision. The primary key
 * defaults to a fresh random UUID string and createdAt to the current instant, so callers must
 * supply only storeId, supervisorQuery, actionType and approved.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant
import java.util.UUID

@Entity(tableName = "override_events")
data class OverrideEventEntity(
    @PrimaryKey val localOverrideId: String = UUID.randomUUID().toString(),
    val storeId: Long,
    val terminalId: Long? = null,
    val sessionId: Long? = null,
    val saleId: String? = null,
    val supervisorUserProfileId: Long? = null,
    val supervisorUsername: String? = null,
    val supervisorName: String? = null,
    val supervisorQuery: String,
    val actionType: String,
    val approved: Boolean,
    val reason: String? = null,
    val basketSnapshot: String? = null,
    val createdAt: Instant = Instant.now(),
)
