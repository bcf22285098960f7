/*
 * Defines the Room row for one cash drawer action, keyed by a random UUID string.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant
import java.util.UUID

/**
 * The unique businessEventKey index holds at most one action per event. The other indexes lead
 * with localSaleId, or with localSessionId and reason, then requestedAt, so filtering on those
 * columns and ordering by time can use an index.
 */
@Entity(
    tableName = "cash_drawer_actions",
    indices = [
        Index(value = ["businessEventKey"], unique = true),
        Index(value = ["localSaleId", "requestedAt"]),
        Index(value = ["localSessionId", "reason", "requestedAt"]),
        Index(value = ["status"])
    ]
)
/**
 * A new row starts as REQUESTED, with requestedAt taken at construction time. The refund id,
 * printer, failure fields and completedAt stay null unless they are given.
 */
data class CashDrawerActionEntity(
    @PrimaryKey val actionId: String = UUID.randomUUID().toString(),
    val businessEventKey: String,
    val reason: CashDrawerActionReason,
    val storeId: Long,
    val terminalId: Long,
    val localSessionId: String,
    val localSaleId: String,
    val remoteRefundId: String? = null,
    val status: CashDrawerActionStatus = CashDrawerActionStatus.REQUESTED,
    val printerId: String? = null,
    val failureCode: String? = null,
    val safeMessage: String? = null,
    val requestedAt: Instant = Instant.now(),
    val completedAt: Instant? = null
)
