package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * One sale line. Only itemName, quantity and unitPrice are required; itemId, sku and barcode may
 * all be absent. Omitted tax or discount stays null, not zero.
 */
@Serializable
data class SaleLineDraft(
    @Serializable(with = FlexibleLongSerializer::class)
    val itemId: Long? = null,
    val sku: String? = null,
    val barcode: String? = null,
    val itemName: String,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val quantity: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val unitPrice: BigDecimal,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val taxAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val discountAmount: BigDecimal? = null,
    // How this line's price was resolved.
    val priceSource: String? = null,
    // True when the unit price of this line was overridden by hand.
    val manualPriceOverride: Boolean = false
)
