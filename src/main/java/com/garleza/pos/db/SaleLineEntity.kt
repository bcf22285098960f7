/*
 * Describes one line of a sale as a Room row in sale_lines, tied to its parent sale only by the
 * localSaleId string.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.Index
import java.math.BigDecimal
import java.util.UUID

/**
 * No foreign key is declared; the localSaleId index speeds fetching one sale's lines.
 */
@Entity(
    tableName = "sale_lines",
    primaryKeys = ["localLineId"],
    indices = [Index(value = ["localSaleId"])]
)
/**
 * Each new instance draws a fresh random UUID key unless one is passed, while copy() keeps it.
 */
data class SaleLineEntity(
    val localLineId: String = UUID.randomUUID().toString(),
    val localSaleId: String,
    val lineNumber: Int,
    val itemId: Long? = null,
    val sku: String? = null,
    val barcode: String? = null,
    val priceSource: String? = null,
    val manualPriceOverride: Boolean = false,
    val itemName: String,
    val quantity: BigDecimal,
    val unitPrice: BigDecimal,
    val taxAmount: BigDecimal = BigDecimal.ZERO,
    val discountAmount: BigDecimal = BigDecimal.ZERO,
    val lineTotal: BigDecimal
)
