/*
 * Records a tender against a sale: tender, sale, session for cash only, and any receipt are
 * stored, then a COLLECT sync job is queued.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.db.SaleEntity
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType
import com.garleza.pos.db.TenderEntity
import com.garleza.pos.model.PosTenderType

import java.math.BigDecimal

internal suspend fun OfflineFirstPosRepository.collectSaleStep(
    tender: TenderEntity,
    updatedSale: SaleEntity,
    isCash: Boolean,
    updatedSession: CashierSessionEntity,
    receipt: ReceiptEntity?,
    localSaleId: String,
    tenderType: PosTenderType,
    amount: BigDecimal,
) {
    saleDao.upsertTender(tender)
    saleDao.upsertSale(updatedSale)
    // For non-cash tenders updatedSession is ignored and the stored session stays unchanged.
    if (isCash) sessionDao.upsertSession(updatedSession)
    receipt?.let { saleDao.upsertReceipt(it) }
    // The amount goes through normalized and then toPlainString, so the quoted value never uses
    // exponent notation.
    enqueueSyncJob(
        entityType = SyncEntityType.TENDER,
        entityId = tender.localTenderId,
        actionType = SyncActionType.COLLECT,
        payloadJson = """{"saleId":"$localSaleId","tenderType":"${tenderType.name}","amount":"${normalized(amount).toPlainString()}"}""",
    )
}
