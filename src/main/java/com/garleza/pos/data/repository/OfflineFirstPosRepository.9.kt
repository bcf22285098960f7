package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleDao
import com.garleza.pos.model.CancelTenderRequest

class OfflineFirstPosRepository(
    private val api: PosApi?,
    private val saleDao: SaleDao
) : PosRepository {

    // Cancels an outstanding wallet payment request on the server and stores the updated sale locally.
    override suspend fun cancelTender(localSaleId: String, localTenderId: String, reason: String): SaleAggregate {
        val saleAggregate = checkNotNull(saleDao.getSaleAggregate(localSaleId)) { "Sale not found" }
        val tender = saleAggregate.tenders.firstOrNull { it.localTenderId == localTenderId }
            ?: error("Tender not found")
        require(tender.tenderType == "WALLET") {
            "This payment provider does not support authoritative cancellation from the POS."
        }
        require(tender.tenderStatus == "PENDING" || tender.tenderStatus == "AUTHORIZED") {
            "Only an outstanding customer-app payment request can be cancelled."
        }
        val remoteSaleId = checkNotNull(saleAggregate.sale.remoteSaleId) {
            "Sync the sale before cancelling its payment request."
        }
        val remoteTenderId = checkNotNull(tender.remoteTenderRef) {
            "Refresh the sale before cancelling its payment request."
        }
        // All checks above run before any network call, so a failed check leaves the stored sale
        // unchanged.
        require(canUseRemoteApi()) {
            "Customer payment cancellation requires a connection; the request remains pending."
        }
        // Surrounding whitespace is dropped; an empty or whitespace-only reason becomes the
        // default text.
        val trimmedReason = reason.trim().ifBlank { "Cancelled by cashier at customer request." }
        // The last argument depends only on localTenderId, so repeating a cancel for one tender
        // resends the same value, e.g. "android-sale-cancel-tender:t1".
        val cancelled = requireNotNull(api).cancelTender(
            remoteSaleId,
            remoteTenderId,
            CancelTenderRequest(trimmedReason),
            "android-sale-cancel-tender:$localTenderId"
        )
        // The sale keeps its existing local session id.
        return persistRemoteSale(cancelled, saleAggregate, saleAggregate.sale.localSessionId)
    }
}
