/*
 * Holds refunded quantities and totals per item, linking a refund to its sale.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.math.BigDecimal

/**
 * The localSaleId index serves SaleAggregate's relation and the per-sale delete.
 */
@Entity(
    tableName = "refund_lines",
    indices = [Index("localSaleId"), Index("remoteRefundId")]
)
data class RefundLineEntity(
    @PrimaryKey val refundLineId: String,
    val remoteRefundId: String,
    val localSaleId: String,
    val itemId: Long,
    val quantity: BigDecimal,
    val lineTotal: BigDecimal
)
