/*
 * Room access for override events: writes them and streams the newest first.
 */
package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OverrideEventDao {
    /**
     * REPLACE makes an event whose primary key already exists overwrite the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertOverride(event: OverrideEventEntity)

    @Query(
        """
        SELECT * FROM override_events
        ORDER BY occurredAt DESC
        LIMIT :limit
        """,
    )
    /**
     * Room re-emits the list whenever override_events changes; at most limit rows, 50 by default.
     */
    fun observeRecentOverrides(limit: Int = 50): Flow<List<OverrideEventEntity>>
}
