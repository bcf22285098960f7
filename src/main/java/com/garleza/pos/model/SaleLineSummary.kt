/*
 * Holds one sale line as a kotlinx-serializable value: its identifiers, item description, nullable
 * money amounts and price-source flags, with the id and amount fields read and written through
 * custom serializers.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Only itemName has no default, so decoding input that lacks it fails; every other absent field
 * falls back to null, zero or false.
 */
@Serializable
data class SaleLineSummary(
    @Serializable(with = FlexibleLongSerializer::class)
    val id: Long? = null,
    val lineNumber: Int = 0,
    @Serializable(with = FlexibleLongSerializer::class)
    val itemId: Long? = null,
    val sku: String? = null,
    val barcode: String? = null,
    val itemName: String,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val quantity: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val unitPrice: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val taxAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val discountAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val lineTotal: BigDecimal? = null,
    val priceSource: String? = null,
    val manualPriceOverride: Boolean = false
)
