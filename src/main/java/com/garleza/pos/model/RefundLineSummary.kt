/*
 * Holds one refunded line item's figures as a serializable value, with all five BigDecimal fields
 * read and written through FlexibleBigDecimalSerializer.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Nothing here derives or checks lineTotal against the quantity, unitPrice, taxAmount or
 * discountAmount fields; each value is kept as given.
 */
@Serializable
data class RefundLineSummary(
    val itemId: Long,
    val itemName: String,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val quantity: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val unitPrice: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val taxAmount: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val discountAmount: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val lineTotal: BigDecimal
)
