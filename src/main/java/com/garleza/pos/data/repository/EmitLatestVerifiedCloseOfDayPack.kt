/*
 * Streams the latest close-of-day pack for the bound store and remote terminal, converted to a
 * verified pack, or a single null otherwise.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.TerminalBindingEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

internal suspend fun OfflineFirstPosRepository.emitLatestVerifiedCloseOfDayPack(
    collector: FlowCollector<VerifiedCloseOfDayPack?>,
    binding: TerminalBindingEntity?
) {
    val remoteTerminalId = binding?.externalTerminalId
    // Without a remote terminal id there is no pack to observe.
    val packFlow = if (binding != null && !remoteTerminalId.isNullOrBlank()) {
        closeOfDayPackDao.observeLatestForTerminal(binding.storeId, remoteTerminalId)
            .map { it?.toVerifiedCloseOfDayPack() }
    } else {
        flowOf(null)
    }
    collector.emitAll(packFlow)
}
