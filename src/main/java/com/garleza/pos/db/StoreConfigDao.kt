/*
 * Reads, counts and replaces the locally cached store configurations, with observers seeing them
 * sorted by store name.
 */
package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface StoreConfigDao {
    @Query("SELECT * FROM store_configs ORDER BY storeName ASC")
    fun observeStores(): Flow<List<StoreConfigEntity>>

    @Query("SELECT COUNT(*) FROM store_configs")
    suspend fun countStores(): Int

    /**
     * Returns null when no stored row has this storeId.
     */
    @Query("SELECT * FROM store_configs WHERE storeId = :storeId LIMIT 1")
    suspend fun getStore(storeId: Long): StoreConfigEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertStores(stores: List<StoreConfigEntity>)

    /**
     * Clears every store row; observeStores then emits an empty list.
     */
    @Query("DELETE FROM store_configs")
    suspend fun deleteAllStores()
}
