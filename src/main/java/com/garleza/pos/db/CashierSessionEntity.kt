/*
 * One row per cashier session, holding its local and remote ids, store and terminal, a status
 * string and cash amounts.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

/**
 * Each new object built without an id gets a fresh random UUID key and openedAt set to the time of
 * construction. Status is free text that the DAO compares with 'OPEN' and 'CLOSED'.
 */
@Entity(tableName = "cashier_sessions")
data class CashierSessionEntity(
    @PrimaryKey val localSessionId: String = UUID.randomUUID().toString(),
    val remoteSessionId: Long? = null,
    val remoteSessionRef: String? = null,
    val sessionRef: String? = null,
    val storeId: Long,
    val terminalId: Long,
    val cashierId: Long? = null,
    val cashierName: String? = null,
    val status: String,
    val currency: String,
    val openingFloat: BigDecimal = BigDecimal.ZERO,
    val expectedCash: BigDecimal = BigDecimal.ZERO,
    val closingCash: BigDecimal? = null,
    val variance: BigDecimal? = null,
    val openedAt: Instant = Instant.now(),
    val closedAt: Instant? = null,
    val syncState: LocalSyncState = LocalSyncState.LOCAL_ONLY,
)
