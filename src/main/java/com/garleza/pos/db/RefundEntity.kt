/*
 * Stores one refund per row, keyed by its remote id and tied to a sale through localSaleId.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.math.BigDecimal
import java.time.Instant

@Entity(
    tableName = "refunds",
    indices = [Index("localSaleId")]
)
/**
 * A status of PENDING makes its sale show up in getPendingProviderRefundSales.
 */
data class RefundEntity(
    @PrimaryKey val remoteRefundId: String,
    val localSaleId: String,
    val refundReference: String,
    val amount: BigDecimal,
    val cashAmount: BigDecimal = BigDecimal.ZERO,
    val currency: String,
    val reason: String,
    val returnToStock: Boolean,
    val status: String,
    val refundedAt: Instant? = null
)
