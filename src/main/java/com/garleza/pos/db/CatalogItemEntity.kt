/*
 * Describes one row of the Room table catalog_items, a store's sellable item with price and stock.
 * Its BigDecimal and Instant fields need Room type converters like those in Converters.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal
import java.time.Instant

@Entity(tableName = "catalog_items")
data class CatalogItemEntity(
    @PrimaryKey
    val localCatalogId: String,
    val storeId: Long,
    val itemId: Long,
    val sku: String? = null,
    val itemName: String,
    val description: String? = null,
    val imageUrl: String? = null,
    val primaryBarcode: String? = null,
    val taxGroup: String? = null,
    val unitOfMeasure: String? = null,
    val unitPrice: BigDecimal? = null,
    val quantityOnHand: BigDecimal? = null,
    val currency: String? = null,
    val priceSource: String? = null,
    val openPriceAllowed: Boolean = false,
    val active: Boolean = true,
    val updatedAt: Instant? = null,
)
