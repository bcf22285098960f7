/*
 * Holds one sale line from an incoming request, decoded with kotlinx.serialization.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Quantity and unitPrice decode through FlexibleBigDecimalSerializer; a missing
 * manualPriceOverride decodes as false.
 */
@Serializable
data class CreateSaleLineRequest(
    val itemId: Long,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val quantity: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val unitPrice: BigDecimal,
    val manualPriceOverride: Boolean = false
)
