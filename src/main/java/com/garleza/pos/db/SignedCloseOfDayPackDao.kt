/*
 * Saves verified close-of-day packs and streams the newest stored one for a store and terminal
 * pair.
 */
package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SignedCloseOfDayPackDao {
    /**
     * REPLACE on the remoteSessionRef key makes a second pack for the same session overwrite the
     * first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(pack: SignedCloseOfDayPackEntity)

    /**
     * The Flow emits null while nothing matches and re-emits whenever the table changes.
     */
    @Query(
        """
        SELECT *
        FROM signed_close_of_day_packs
        WHERE storeId = :storeId
          AND remoteTerminalId = :remoteTerminalId
        ORDER BY verifiedAt DESC
        LIMIT 1
        """
    )
    fun observeLatestForTerminal(storeId: Long, remoteTerminalId: String): Flow<SignedCloseOfDayPackEntity?>
}
