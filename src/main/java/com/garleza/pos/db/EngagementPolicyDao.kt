/*
 * Reads a store's engagement policy, either once or as a Flow that emits again when the table
 * changes. Inserts overwrite a row with a clashing key.
 */
package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface EngagementPolicyDao {
    @Query("SELECT * FROM engagement_policies WHERE storeId = :storeId LIMIT 1")
    fun observePolicy(storeId: Long): Flow<EngagementPolicyEntity?>

    /**
     * Returns null when the store has no policy row.
     */
    @Query("SELECT * FROM engagement_policies WHERE storeId = :storeId LIMIT 1")
    suspend fun getPolicy(storeId: Long): EngagementPolicyEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPolicy(policy: EngagementPolicyEntity)
}
