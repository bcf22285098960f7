/*
 * Room row for a receipt of a local sale, with optional remote identifiers and delivery fields;
 * deleting its sale deletes it, and deleting it deletes its print jobs.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant
import java.util.UUID

/**
 * remoteReceiptRef is unique, but SQLite lets many rows hold null there, so receipts without it do
 * not conflict.
 */
@Entity(
    tableName = "receipts",
    indices = [Index(value = ["remoteReceiptRef"], unique = true), Index(value = ["localSaleId"])],
    foreignKeys = [
        ForeignKey(
            entity = SaleEntity::class,
            parentColumns = ["localSaleId"],
            childColumns = ["localSaleId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
data class ReceiptEntity(
    @PrimaryKey val localReceiptId: String = UUID.randomUUID().toString(),
    val localSaleId: String,
    val remoteReceiptId: Long? = null,
    val remoteReceiptRef: String? = null,
    val receiptNumber: String,
    val printablePayload: String,
    val deliveryMethod: String? = null,
    val deliveryState: String? = null,
    val lastDeliveredAt: Instant? = null,
    val createdAt: Instant = Instant.now(),
    val syncState: LocalSyncState = LocalSyncState.LOCAL_ONLY,
)
