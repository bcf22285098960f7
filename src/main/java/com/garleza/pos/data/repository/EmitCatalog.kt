/*
 * Streams the catalog items for the bound terminal's store to the collector, or one empty list
 * when no binding exists.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.CatalogItemEntity
import com.garleza.pos.db.TerminalBindingEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun OfflineFirstPosRepository.emitCatalog(
    collector: FlowCollector<List<CatalogItemEntity>>,
    binding: TerminalBindingEntity?
) {
    val catalogFlow = binding?.let { currentBinding ->
        catalogDao.observeCatalog(currentBinding.storeId)
    } ?: flowOf(emptyList())
    // Keeps collecting until the chosen flow ends, suspending the caller meanwhile.
    collector.emitAll(catalogFlow)
}
