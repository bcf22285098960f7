/*
 * Holds one basket line before the sale exists, and createSale takes a list of these; only name,
 * quantity and unit price are required, while tax and discount default to zero.
 */
package com.garleza.pos.data.repository

import java.math.BigDecimal

data class PosSaleDraftLine(
    val itemId: Long? = null,
    val sku: String? = null,
    val barcode: String? = null,
    val imageUrl: String? = null,
    val itemName: String,
    val quantity: BigDecimal,
    val unitPrice: BigDecimal,
    val taxAmount: BigDecimal = BigDecimal.ZERO,
    val discountAmount: BigDecimal = BigDecimal.ZERO,
    val priceSource: String? = null,
    val manualPriceOverride: Boolean = false,
)
