package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CatalogDao {
    @Query("DELETE FROM catalog_items WHERE storeId = :storeId")
    suspend fun deleteCatalogForStore(storeId: Long)

    @Query("DELETE FROM catalog_barcodes WHERE storeId = :storeId")
    suspend fun deleteBarcodesForStore(storeId: Long)

    @Query("DELETE FROM supervisor_profiles WHERE storeId = :storeId")
    suspend fun deleteSupervisorsForStore(storeId: Long)

    @Upsert
    suspend fun upsertCatalogItems(items: List<CatalogItemEntity>)

    @Upsert
    suspend fun upsertCatalogBarcodes(barcodes: List<CatalogBarcodeEntity>)

    @Upsert
    suspend fun upsertSupervisorProfiles(profiles: List<SupervisorProfileEntity>)

    @Query("SELECT * FROM catalog_items WHERE storeId = :storeId ORDER BY itemName ASC")
    fun observeCatalog(storeId: Long): Flow<List<CatalogItemEntity>>

    @Query("SELECT * FROM catalog_items WHERE localCatalogId IN (:catalogIds)")
    suspend fun getCatalogItemsByIds(catalogIds: List<String>): List<CatalogItemEntity>

    /**
     * The table has no item code, so itemId is matched on itemId alone. Two rows can hold the same
     * store and item, and only one of them is returned.
     */
    @Query("SELECT * FROM catalog_items WHERE storeId = :storeId AND itemId = :itemId LIMIT 1")
    suspend fun getCatalogItem(storeId: Long, itemId: Long): CatalogItemEntity?

    @Query("SELECT * FROM catalog_barcodes WHERE storeId = :storeId AND barcode = :barcode")
    suspend fun findBarcodes(storeId: Long, barcode: String): List<CatalogBarcodeEntity>

    /**
     * The table has no active flag or employee id, so the query text is matched on the username.
     */
    @Query("SELECT * FROM supervisor_profiles WHERE storeId = :storeId AND username = :query LIMIT 1")
    suspend fun findSupervisorByUsername(storeId: Long, query: String): SupervisorProfileEntity?
}
