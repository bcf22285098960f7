/*
 * One Room row linking a barcode string to a catalog item in a store.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The barcode is not a key, so findBarcodes can return several rows.
 */
@Entity(tableName = "catalog_barcodes")
data class CatalogBarcodeEntity(
    @PrimaryKey val localBarcodeId: String,
    val localCatalogId: String,
    val storeId: Long,
    val itemId: Long,
    val barcode: String,
    val isPrimary: Boolean = false,
)
