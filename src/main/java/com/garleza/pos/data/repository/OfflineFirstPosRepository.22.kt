package com.garleza.pos.data.repository

import com.garleza.pos.db.CatalogBarcodeEntity
import com.garleza.pos.db.CatalogDao
import com.garleza.pos.db.CatalogItemEntity
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.BootstrapStoreSummary
import com.garleza.pos.model.CatalogItemSummary
import com.garleza.pos.terminal.isActiveTerminal

class OfflineFirstPosRepository(
    private val audit: PosAuditRepository,
    private val remote: PosRemoteRepository,
    private val storeSettings: StoreSettingsRepository,
    private val clearLocalShiftCache: suspend () -> Unit = {},
    private val terminalDao: TerminalBindingDao,    private val catalogDao: CatalogDao,) : PosRepository {

    private suspend fun persistCatalogMatches(storeId: Long, items: List<CatalogItemSummary>) {
        // Nothing is written, barcodes included, for an empty result.
        if (items.isEmpty()) return

        // Items are written before their barcodes, which refer to them by local id.
        catalogDao.upsertCatalogItems(
            items.mapNotNull { item ->
                val catalogItemId = item.itemId ?: return@mapNotNull null
                // Keys rows by store and remote item id, so the same remote item in two stores
                // gets two rows; store 7, item 42 gives "7:42". The barcode rows below must build
                // the same key.
                val localCatalogItemId = "$storeId:$catalogItemId"
                CatalogItemEntity(
                    id = localCatalogItemId,
                    storeId = storeId,
                    catalogItemId = catalogItemId,
                    sku = item.sku,
                    itemName = item.itemName,
                    description = item.description,
                    imageUrl = item.imageUrl,
                    primaryBarcode = item.primaryBarcode,
                    taxGroup = item.taxGroup,
                    unitOfMeasure = item.unitOfMeasure,
                    price = item.unitPrice?.normalized(),
                    currency = item.currency,
                    priceSource = item.priceSource,
                    openPriceAllowed = item.openPriceAllowed,
                    active = item.active,
                    quantityOnHand = item.quantityOnHand,
                    updatedAt = item.updatedAt.toInstantOrNull(),
                )
            },
        )

        val barcodes =
            items.flatMap { item ->
                val catalogItemId = item.itemId ?: return@flatMap emptyList<CatalogBarcodeEntity>()
                val localCatalogItemId = "$storeId:$catalogItemId"
                // Duplicate barcodes on one item would give duplicate ids in one batch.
                item.barcodes.distinct().map { barcode ->
                    CatalogBarcodeEntity(
                        id = "$localCatalogItemId:$barcode",
                        catalogItemId = localCatalogItemId,
                        storeId = storeId,
                        itemId = catalogItemId,
                        value = barcode,
                        isPrimary = barcode == item.primaryBarcode,
                    )
                }
            }
        catalogDao.upsertCatalogBarcodes(barcodes)
    }

    private suspend fun persistBootstrapTerminals(summary: BootstrapStoreSummary) {
        // A summary without a store id stores none of its terminals.
        val storeId = summary.id ?: return
        summary.terminals.forEach { terminal ->
            val existing =
                terminalDao.getTerminalByCode(terminal.terminalCode)
            // Only stays active when the stored binding is already active and the terminal reports active.
            val shouldActivate =
                existing?.isActive == true && isActiveTerminal(terminal)
            val entity =
                toBindingEntity(
                    terminal,
                    storeId,
                    terminal.terminalCode,
                    terminal.checkoutLane,
                    terminal.deviceId,
                    terminal.deviceModel,
                    shouldActivate,
                )
                    .copy(
                        externalTerminalId =
                            terminal.externalTerminalId ?: existing?.externalTerminalId,
                    )
            upsertTerminalBinding(entity, existing)
        }
    }

}
