/*
 * Room entity for one row of the terminal_bindings table, keyed by terminalId, linking a terminal
 * to its store and optionally to a device, an acquirer terminal, heartbeat and binding times.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant

@Entity(tableName = "terminal_bindings")
data class TerminalBindingEntity(
    @PrimaryKey val terminalId: Long,
    val externalTerminalId: String? = null,
    val storeId: Long,
    val terminalCode: String,
    val checkoutLane: String? = null,
    val deviceId: String? = null,
    val deviceModel: String? = null,
    val acquirerTerminalId: String? = null,
    val status: String,
    val isActive: Boolean = true,
    val lastHeartbeatAt: Instant? = null,
    val boundAt: Instant? = null,
)
