/*
 * Reads and writes cash_drawer_actions rows through Room. Because businessEventKey is uniquely
 * indexed, a lookup by that key shows whether an event already has a row, and a second insert of
 * it fails. Upsert inserts a row or replaces the existing one by its actionId.
 */
package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CashDrawerActionDao {
    /**
     * ABORT makes a repeated actionId or businessEventKey throw rather than overwrite the stored
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(action: CashDrawerActionEntity): Long

    /**
     * Returns null when no row has this key.
     */
    @Query("SELECT * FROM cash_drawer_actions WHERE businessEventKey = :businessEventKey LIMIT 1")
    suspend fun getByBusinessEventKey(businessEventKey: String): CashDrawerActionEntity?

    @Upsert
    suspend fun upsert(action: CashDrawerActionEntity)

    /**
     * Sorted newest first by requestedAt, with 10 rows unless another limit is passed; the Flow
     * emits again when the table changes.
     */
    @Query("SELECT * FROM cash_drawer_actions ORDER BY requestedAt DESC LIMIT :limit")
    fun observeRecent(limit: Int = 10): Flow<List<CashDrawerActionEntity>>
}
