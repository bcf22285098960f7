/*
 * Room entity for one payment tender of a locally recorded sale. Each row is keyed by a locally
 * generated string id, links to its sale through localSaleId, and can hold the server id once
 * known plus provider, card and refund details.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

/**
 * SQLite treats NULLs as distinct in a unique index. Any number of unsynced rows can therefore
 * lack remoteTenderId, but two rows with the same server id conflict.
 */
@Entity(
    tableName = "tenders",
    indices = [
        Index(value = ["remoteTenderId"], unique = true),
        Index(value = ["localSaleId"]),
        Index(value = ["providerReference"]),
        Index(value = ["providerTransactionReference"]),
        Index(value = ["createdAt"]),
    ],
)
/**
 * Defaults are evaluated per construction: each new instance gets a fresh UUID key and the current
 * time. refundedAmount starts at zero and syncState starts at LOCAL_ONLY; copy() keeps the
 * existing values.
 */
data class TenderEntity(
    @PrimaryKey val localTenderId: String = UUID.randomUUID().toString(),
    val remoteTenderId: Long? = null,
    val remoteTenderRef: String? = null,
    val localSaleId: String,
    val tenderReference: String? = null,
    val tenderType: String,
    val tenderStatus: String,
    val amount: BigDecimal,
    val refundedAmount: BigDecimal = BigDecimal.ZERO,
    val currency: String,
    val providerReference: String? = null,
    val providerTransactionReference: String? = null,
    val providerCode: String? = null,
    val providerOccurredAt: Instant? = null,
    val externalReference: String? = null,
    val approvalCode: String? = null,
    val cardBrand: String? = null,
    val cardLast4: String? = null,
    val message: String? = null,
    val capturedAt: Instant? = null,
    val refundedAt: Instant? = null,
    val createdAt: Instant = Instant.now(),
    val syncState: LocalSyncState = LocalSyncState.LOCAL_ONLY,
)
