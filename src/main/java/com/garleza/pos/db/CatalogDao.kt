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

    @Query("SELECT * FROM catalog_items WHERE storeId = :storeId ORDER BY name ASC")
    fun observeCatalog(storeId: Long): Flow<List<CatalogItemEntity>>

    @Query("SELECT * FROM catalog_items WHERE localCatalogId IN (:catalogIds)")
    suspend fun getCatalogItemsByIds(catalogIds: List<String>): List<CatalogItemEntity>

    /**
     * itemId is compared with both itemId and itemCode. One number can therefore match two rows,
     * and only one of them is returned.
     */
    @Query("SELECT * FROM catalog_items WHERE storeId = :storeId AND (itemId = :itemId OR itemCode = :itemId)")
    suspend fun getCatalogItem(storeId: Long, itemId: Long): CatalogItemEntity?

    @Query("SELECT * FROM catalog_barcodes WHERE storeId = :storeId AND barcode = :barcode")
    suspend fun findBarcodes(storeId: Long, barcode: String): List<CatalogBarcodeEntity>

    /**
     * The query text is matched against the username or the employeeId, and only active profiles
     * are searched.
     */
    @Query("SELECT * FROM supervisor_profiles WHERE storeId = :storeId AND active = 1 AND (username = :query OR (employeeId IS NOT NULL AND employeeId = :query)) LIMIT 1")
    suspend fun findSupervisorByUsername(storeId: Long, query: String): SupervisorProfileEntity?
}
