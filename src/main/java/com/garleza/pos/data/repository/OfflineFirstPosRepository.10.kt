package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleDao
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.RefundLineRequest
import com.garleza.pos.model.RefundSaleRequest
import com.garleza.pos.model.StoreReconciliationSummary
import java.math.BigDecimal

class OfflineFirstPosRepository(
    private val api: PosApi?,
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao
) : PosRepository {

    override suspend fun refundSale(
        localSaleId: String,
        amount: BigDecimal,
        lines: List<RefundLineRequest>,
        reason: String?,
        returnToStock: Boolean
    ): SaleAggregate {
        val sale = saleDao.getSaleAggregate(localSaleId)
            ?: throw IllegalStateException("Sale not found")
        val originalSession = sessionDao.getSession(sale.sale.localSessionId)
            ?: throw IllegalStateException("Cashier session not found")
        // The refund is booked on the terminal's currently open shift, which may differ from the
        // sale's shift.
        val refundSession = sessionDao.getOpenSessionForTerminal(originalSession.terminalId)
            ?: throw IllegalStateException("Open a cashier shift on this terminal before processing a refund")
        require(refundSession.storeId == sale.sale.storeId) {
            "The open refund shift must belong to the original sale store"
        }
        val refundable = sale.sale.paidAmount.subtract(sale.sale.refundedAmount).normalized()
        require(refundable > BigDecimal.ZERO) { "There is no refundable balance on this sale" }
        val refundAmount = amount.normalized()
        // E.g. paid 20.00 and refunded 5.00 leaves 15.00, so 15.01 is rejected.
        require(refundAmount > BigDecimal.ZERO && refundAmount <= refundable) {
            "Refund amount must be within the remaining refundable balance"
        }
        // A full refund may omit lines; a partial one must name them.
        require(refundAmount == refundable || lines.isNotEmpty()) {
            "Choose at least one sale line for a partial refund"
        }
        val normalizedReason = reason?.trim()?.ifBlank { null }
            ?: throw IllegalStateException("A refund reason is required")
        val remoteSaleId = sale.sale.remoteSaleId
            ?: throw IllegalStateException("Sync the sale before processing its refund")
        val remoteSessionId = refundSession.remoteSessionRef
            ?: throw IllegalStateException("Sync the open cashier shift before processing a refund")
        require(canUseRemoteApi()) { "Refunds require an online connection and a manager-authenticated POS session" }
        // The key includes the already refunded amount, so a retry of the same refund reuses it
        // while a later refund gets a new one, e.g. "android-sale-refund:<id>:10.00:5.00".
        val remoteSale = requireNotNull(api).refundSale(
            remoteSaleId,
            RefundSaleRequest(
                remoteSessionId,
                refundAmount,
                normalizedReason,
                returnToStock,
                lines
            ),
            "android-sale-refund:$localSaleId:${sale.sale.refundedAmount}:$refundAmount"
        )
        // The sale stays attached to its original shift.
        val persistedSale = persistRemoteSale(remoteSale, sale, originalSession.localSessionId)
        val previousCashRefunded = sale.tenders
            .filter { it.tenderType == "CASH" }
            .sumOfBigDecimal { it.changeReturnedAmount }
        val currentCashRefunded = remoteSale.tenders
            .filter { it.tenderType == PosTenderType.CASH }
            .sumOfBigDecimal { it.changeReturnedAmount }
        // Only cash paid out by this call counts, e.g. change returned was 2.00 before and 7.00
        // now, so 5.00; a lower total counts as zero.
        val cashRefundDelta = currentCashRefunded.subtract(previousCashRefunded)
            .max(BigDecimal.ZERO)
            .normalized()
        // Cash paid out by this refund lowers the expected cash of the open shift.
        if (cashRefundDelta > BigDecimal.ZERO) {
            sessionDao.upsertSession(
                refundSession.copy(
                    expectedCash = refundSession.expectedCash
                        .subtract(cashRefundDelta)
                        .max(BigDecimal.ZERO)
                        .normalized()
                )
            )
        }
        return persistedSale
    }

    override suspend fun getStoreReconciliation(storeId: Long): StoreReconciliationSummary? =
        if (canUseRemoteApi()) {
            // Any failure gives null, the same as being offline.
            runCatching { requireNotNull(api).getStoreReconciliation(storeId) }.getOrNull()
        } else {
            null
        }

}
