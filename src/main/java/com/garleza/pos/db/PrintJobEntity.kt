/*
 * Room row for one print job of a receipt, holding its own receipt number, printable payload and
 * retry state; the foreign key deletes the job when its receipt row is deleted.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant
import java.util.UUID

/**
 * The unique index allows one job per receipt and copy type, so an upsert with a new jobId for an
 * existing pair replaces the older row.
 */
@Entity(
    tableName = "print_jobs",
    indices = [Index(value = ["localReceiptId", "copyType"], unique = true), Index(value = ["jobStatus", "nextAttemptAt"])],
    foreignKeys = [
        ForeignKey(
            entity = ReceiptEntity::class,
            parentColumns = ["localReceiptId"],
            childColumns = ["localReceiptId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
data class PrintJobEntity(
    @PrimaryKey val jobId: String = UUID.randomUUID().toString(),
    val localReceiptId: String,
    val receiptNumber: String,
    val printablePayload: String,
    val copyType: PrintCopyType,
    val jobStatus: PrintJobStatus = PrintJobStatus.PENDING,
    val attemptCount: Int = 0,
    val nextAttemptAt: Instant? = null,
    val lastError: String? = null,
    val printerId: String? = null,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = Instant.now(),
    val printedAt: Instant? = null,
)
