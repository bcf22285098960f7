/*
 * Room access for cashier_sessions rows, keyed by localSessionId. The Flow methods re-emit
 * whenever the table changes, while the suspend methods read or write once. An open session is a
 * row whose status string is exactly 'OPEN'; when a terminal has several, the newest by openedAt
 * wins.
 */
package com.garleza.pos.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CashierSessionDao {
    /**
     * Emits every session with the newest opened first.
     */
    @Query("SELECT * FROM cashier_sessions ORDER BY openedAt DESC")
    fun observeSessions(): Flow<List<CashierSessionEntity>>

    /**
     * Emits null when the terminal has no open row. The status must be stored as the literal
     * 'OPEN' to match.
     */
    @Query("SELECT * FROM cashier_sessions WHERE status = 'OPEN' AND terminalId = :terminalId ORDER BY openedAt DESC LIMIT 1")
    fun observeOpenSessionForTerminal(terminalId: Long): Flow<CashierSessionEntity?>

    /**
     * Inserts, or replaces the row with the same localSessionId, so updating means saving a copy
     * that keeps that id.
     */
    @Upsert
    suspend fun upsertSession(session: CashierSessionEntity)

    /**
     * The query has no ORDER BY, so if two rows share a ref, which one comes back is not fixed.
     */
    @Query("SELECT * FROM cashier_sessions WHERE remoteSessionRef = :remoteSessionRef LIMIT 1")
    suspend fun getSessionByRemoteRef(remoteSessionRef: String): CashierSessionEntity?

    @Query("SELECT * FROM cashier_sessions WHERE localSessionId = :localSessionId LIMIT 1")
    suspend fun getSession(localSessionId: String): CashierSessionEntity?

    @Query("SELECT * FROM cashier_sessions WHERE status = 'OPEN' AND terminalId = :terminalId ORDER BY openedAt DESC LIMIT 1")
    suspend fun getOpenSessionForTerminal(terminalId: Long): CashierSessionEntity?

    @Query("SELECT * FROM cashier_sessions WHERE status = 'CLOSED' AND terminalId = :terminalId ORDER BY closedAt DESC, openedAt DESC LIMIT 1")
    suspend fun getLatestClosedSessionForTerminal(terminalId: Long): CashierSessionEntity?

    @Query("UPDATE cashier_sessions SET terminalId = :newTerminalId WHERE terminalId = :oldTerminalId")
    suspend fun reassignTerminalId(oldTerminalId: Long, newTerminalId: Long)
}
