package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CatalogDao
import com.garleza.pos.db.CatalogItemEntity
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.PosCustomerSummary

class OfflineFirstPosRepository(
    private val api: PosApi?,
    private val terminalDao: TerminalBindingDao,
    private val catalogDao: CatalogDao,
) : PosRepository {
    override suspend fun refreshCatalog() {
        val binding = terminalDao.getActiveBinding() ?: return
        if (!canUseRemoteApi()) return
        val bootstrap = requireNotNull(api).getCatalogBootstrap(binding.storeId)
        persistCatalogBootstrap(binding.storeId, bootstrap)
    }

    override suspend fun lookupCatalog(barcode: String): List<CatalogItemEntity> {
        val binding = terminalDao.getActiveBinding() ?: return emptyList()
        // Surrounding whitespace is trimmed first, so a whitespace-only barcode returns nothing
        // without querying.
        val normalizedBarcode = barcode.trim()
        if (normalizedBarcode.isBlank()) return emptyList()

        val localMatches = catalogDao.findBarcodes(binding.storeId, normalizedBarcode)
        // The remote lookup runs only when there is no local match, so a local hit never reaches
        // the network.
        if (localMatches.isEmpty()) {
            if (!canUseRemoteApi()) return emptyList()
            // A failed remote lookup yields no matches instead of an error.
            return runCatching {
                val response = requireNotNull(api).lookupCatalog(binding.storeId, normalizedBarcode)
                // Matches are stored before mapping because each itemId is then read back from the
                // local catalog. Matches without an itemId, or whose item is not stored, are
                // dropped.
                persistCatalogMatches(binding.storeId, response.matches)
                response.matches.mapNotNull { match ->
                    match.itemId?.let { itemId -> catalogDao.getCatalogItem(binding.storeId, itemId) }
                }
            }.getOrDefault(emptyList())
        }

        // Sorting by id gives a stable order however the barcode matches come back.
        return catalogDao.getCatalogItemsByIds(localMatches.map { it.localCatalogId })
            .sortedBy(CatalogItemEntity::id)
    }

    override suspend fun searchCustomers(query: String): List<PosCustomerSummary> {
        val binding = terminalDao.getActiveBinding() ?: return emptyList()
        val normalizedQuery = query.trim()
        if (normalizedQuery.isBlank()) return emptyList()
        if (!canUseRemoteApi()) return emptyList()
        // A failed remote search yields no customers instead of an error.
        return runCatching {
            requireNotNull(api).searchCustomers(binding.storeId, normalizedQuery)
        }.getOrDefault(emptyList())
    }

}
