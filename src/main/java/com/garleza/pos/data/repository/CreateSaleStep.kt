/*
 * Saves a sale with its lines and queues an UPSERT sync job with reference and total.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.SaleEntity
import com.garleza.pos.db.SaleLineEntity
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType

internal suspend fun OfflineFirstPosRepository.createSaleStep(
    sale: SaleEntity,
    persistedLines: List<SaleLineEntity>,
    saleReference: String,
) {
    saleDao.upsertSale(sale)
    // Clearing old lines first makes a repeat save replace the line set instead of leaving stale
    // lines.
    saleDao.deleteLinesForSale(sale.localSaleId)
    saleDao.insertSaleLines(persistedLines)
    enqueueSyncJob(
        entityType = SyncEntityType.SALE,
        entityId = sale.localSaleId,
        actionType = SyncActionType.UPSERT,
        payloadJson = """{"saleReference":"$saleReference","total":"${sale.totalAmount.toPlainString()}"}""",
    )
}
