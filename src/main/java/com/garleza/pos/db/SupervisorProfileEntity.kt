/*
 * Room entity storing one supervisor per local string id, linking a store and user profile to a
 * username and PIN hash.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant

@Entity(tableName = "supervisor_profiles")
data class SupervisorProfileEntity(
    @PrimaryKey val localSupervisorId: String,
    val storeId: Long,
    val userProfileId: Long,
    val username: String,
    val displayName: String? = null,
    val role: String? = null,
    val pinHash: String,
    val pinUpdatedAt: Instant? = null
)
