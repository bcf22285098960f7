/*
 * Streams the open cashier session for the bound terminal, keyed by its local terminal id, or a
 * single null when no binding exists.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.TerminalBindingEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun OfflineFirstPosRepository.emitOpenSessionForTerminal(
    collector: FlowCollector<CashierSessionEntity?>,
    binding: TerminalBindingEntity?
) {
    val sessionFlow = binding?.let { currentBinding ->
        sessionDao.observeOpenSessionForTerminal(currentBinding.terminalId)
    } ?: flowOf(null)
    // Keeps collecting until the chosen flow ends, suspending the caller meanwhile.
    collector.emitAll(sessionFlow)
}
