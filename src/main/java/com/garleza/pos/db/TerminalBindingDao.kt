/*
 * Room DAO for terminal bindings. It reads the active binding, lists a store's terminals, looks
 * rows up by code, id or external id, and upserts, deactivates or deletes rows. None of these
 * queries enforces a single active row, so callers switching terminals should call deactivateAll
 * before upserting the new active binding.
 */
package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TerminalBindingDao {
    /**
     * Re-emits whenever terminal_bindings changes and emits null when no row is active. Without
     * ORDER BY, the row chosen among several active ones is unspecified.
     */
    @Query("SELECT * FROM terminal_bindings WHERE isActive = 1 LIMIT 1")
    fun observeActiveBinding(): Flow<TerminalBindingEntity?>

    /**
     * One-shot counterpart of observeActiveBinding, with the same null and unordered-row
     * behaviour.
     */
    @Query("SELECT * FROM terminal_bindings WHERE isActive = 1 LIMIT 1")
    suspend fun getActiveBinding(): TerminalBindingEntity?

    @Query("SELECT * FROM terminal_bindings WHERE storeId = :storeId ORDER BY terminalName")
    fun observeTerminals(storeId: Long): Flow<List<TerminalBindingEntity>>

    /**
     * LIMIT 1 has no ORDER BY, so duplicate codes return an arbitrary match.
     */
    @Query("SELECT * FROM terminal_bindings WHERE terminalCode = :terminalCode LIMIT 1")
    suspend fun getTerminalByCode(terminalCode: String): TerminalBindingEntity?

    @Query("SELECT * FROM terminal_bindings WHERE terminalId = :terminalId LIMIT 1")
    suspend fun getTerminal(terminalId: Long): TerminalBindingEntity?

    @Query("SELECT * FROM terminal_bindings WHERE externalTerminalId = :externalTerminalId LIMIT 1")
    suspend fun getTerminalByExternalId(externalTerminalId: String): TerminalBindingEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertTerminal(binding: TerminalBindingEntity)

    /**
     * Clears the flag across every store, not just one.
     */
    @Query("UPDATE terminal_bindings SET isActive = 0 WHERE isActive = 1")
    suspend fun deactivateAll()

    /**
     * Removes every matching row and does nothing when none match.
     */
    @Query("DELETE FROM terminal_bindings WHERE terminalCode = :terminalCode")
    suspend fun deleteTerminalByCode(terminalCode: String)
}
