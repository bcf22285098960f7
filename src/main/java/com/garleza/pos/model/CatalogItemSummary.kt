/*
 * Holds one catalog item as a serializable record in which only the item name is required and
 * every other field falls back to a null, empty, false or true default.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Decoding fails when itemName is absent, and itemId, unitPrice and quantityOnHand are read
 * through their named custom serializers rather than the defaults for Long and BigDecimal.
 */
@Serializable
data class CatalogItemSummary(
    @Serializable(with = FlexibleLongSerializer::class) val itemId: Long? = null,
    val sku: String? = null,
    val itemName: String,
    val description: String? = null,
    val imageUrl: String? = null,
    val primaryBarcode: String? = null,
    val barcodes: List<String> = emptyList(),
    val taxGroup: String? = null,
    val unitOfMeasure: String? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val unitPrice: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val quantityOnHand: BigDecimal? = null,
    val currency: String? = null,
    val priceSource: String? = null,
    val openPriceAllowed: Boolean = false,
    val active: Boolean = true,
    val updatedAt: String? = null
)
