package com.garleza.pos.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.garleza.pos.db.LocalSyncState
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.db.RefundEntity
import com.garleza.pos.db.RefundLineEntity
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleEntity
import com.garleza.pos.db.SaleLineEntity
import com.garleza.pos.db.TenderEntity
import com.garleza.pos.model.SaleSummary
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

class OfflineFirstPosRepository(context: Context) : PosRepository {
    private val appContext = context.applicationContext
    /**
     * The application context is used so the database does not hold on to a shorter-lived context.
     */
    private val database = PosDatabase.getInstance(appContext)
    private val terminalDao = database.terminalDao()
    private val saleDao = database.saleDao()

    // Stores a sale received from the server as a synced local sale, together with its lines,
    // tenders, receipt and refunds, in one transaction. Values the server leaves out are taken
    // from the existing local sale.
    private suspend fun persistRemoteSale(
        remoteSale: SaleSummary,
        existingAggregate: SaleAggregate?,
        localSessionId: String?,
        preferredLocalSaleId: String? = null,
    ): SaleAggregate {
        val existingSale = existingAggregate?.sale
        val storeId = remoteSale.storeId ?: existingSale?.storeId ?: throw IllegalStateException("Store id is required")
        // The terminal binding already stored on the local sale wins over the server's terminal
        // id. A server id is used only if it resolves to a terminal enrolled on this device.
        // Without either, the sale is rejected rather than stored unbound.
        val terminalId = existingSale?.terminalId
            ?: remoteSale.terminalId?.let { terminalDao.getTerminalByExternalId(it)?.terminalId }
            ?: throw IllegalStateException("Enrolled terminal binding is required")
        // Reusing the existing local id makes the upserts below replace the same rows. The
        // preferred id lets a caller pin the id for a sale not yet stored. Otherwise a new random
        // UUID is used.
        val localSaleId = existingSale?.localSaleId ?: preferredLocalSaleId ?: UUID.randomUUID().toString()
        // Loyalty points are always taken from the local sale, or zero, and never from the server.
        // When the server sends no timestamp, createdAt falls back to the local value and then to
        // now, while updatedAt falls back straight to now. The row is marked SYNCED whatever its
        // earlier state.
        val saleEntity = SaleEntity(
            localSaleId = localSaleId,
            remoteSaleId = remoteSale.id,
            saleReference = remoteSale.saleReference,
            localSessionId = localSessionId,
            remoteSessionId = existingSale?.remoteSessionId,
            storeId = storeId,
            terminalId = terminalId,
            currencyCode = remoteSale.currency,
            status = remoteSale.status.name,
            storeAlias = remoteSale.storeAlias ?: existingSale?.storeAlias.orEmpty(),
            customerProfileId = remoteSale.customer?.customerProfileId ?: existingSale?.customerProfileId,
            linkedUserProfileId = remoteSale.customer?.linkedUserProfileId ?: existingSale?.linkedUserProfileId,
            customerRef = remoteSale.customer?.customerRef ?: existingSale?.customerRef,
            customerName = remoteSale.customer?.fullName ?: existingSale?.customerName,
            customerPhoneNumber = remoteSale.customer?.phoneNumber ?: existingSale?.customerPhoneNumber,
            customerEmail = remoteSale.customer?.email ?: existingSale?.customerEmail,
            loyaltyCardNumber = remoteSale.customer?.loyaltyCardNumber ?: existingSale?.loyaltyCardNumber,
            appliedPromotionId = remoteSale.offer?.appliedPromotionId ?: existingSale?.appliedPromotionId,
            appliedPromotionTitle = remoteSale.offer?.appliedPromotionTitle ?: existingSale?.appliedPromotionTitle,
            appliedRewardId = remoteSale.offer?.appliedRewardId ?: existingSale?.appliedRewardId,
            appliedRewardName = remoteSale.offer?.appliedRewardName ?: existingSale?.appliedRewardName,
            appliedRewardPointsCost = remoteSale.offer?.appliedRewardPointsCost ?: existingSale?.appliedRewardPointsCost,
            appliedRewardValue = remoteSale.offer?.appliedRewardValue ?: existingSale?.appliedRewardValue,
            loyaltyPointsAwarded = existingSale?.loyaltyPointsAwarded ?: BigDecimal.ZERO,
            loyaltyPointsRedeemed = existingSale?.loyaltyPointsRedeemed ?: BigDecimal.ZERO,
            saleCode = remoteSale.saleCode ?: existingSale?.saleCode,
            qrPayload = remoteSale.qrPayload ?: existingSale?.qrPayload,
            totalAmount = remoteSale.totalAmount ?: existingSale?.totalAmount ?: BigDecimal.ZERO,
            paidAmount = remoteSale.paidAmount ?: existingSale?.paidAmount ?: BigDecimal.ZERO,
            refundedAmount = remoteSale.refundedAmount ?: existingSale?.refundedAmount ?: BigDecimal.ZERO,
            note = remoteSale.note ?: existingSale?.note,
            createdAt = toInstantOrNull(remoteSale.createdAt) ?: existingSale?.createdAt ?: Instant.now(),
            updatedAt = toInstantOrNull(remoteSale.updatedAt) ?: Instant.now(),
            syncState = LocalSyncState.SYNCED,
        )
        // A line number of zero or less is replaced by its 1-based position. For example, the
        // third line with lineNumber 0 becomes 3. Quantities keep 4 decimal places, while money
        // fields use the default scale.
        val lineEntities = remoteSale.lines.mapIndexed { index, line ->
            SaleLineEntity(
                localSaleId = localSaleId,
                lineNumber = line.lineNumber.takeIf { it > 0 } ?: index + 1,
                itemId = line.itemId,
                sku = line.sku,
                barcode = line.barcode,
                priceSource = line.priceSource,
                manualPriceOverride = line.manualPriceOverride,
                itemName = line.itemName,
                quantity = (line.quantity ?: BigDecimal.ZERO).normalized(4),
                unitPrice = (line.unitPrice ?: BigDecimal.ZERO).normalized(),
                taxAmount = (line.taxAmount ?: BigDecimal.ZERO).normalized(),
                discountAmount = (line.discountAmount ?: BigDecimal.ZERO).normalized(),
                lineTotal = (line.lineTotal ?: BigDecimal.ZERO).normalized(),
            )
        }
        // A tender without its own currency takes the sale's currency. A missing createdAt becomes
        // the current time.
        val tenderEntities = remoteSale.tenders.map { tender ->
            TenderEntity(
                tenderId = tender.id,
                localSaleId = localSaleId,
                tenderReference = tender.tenderReference,
                tenderType = tender.tenderType.name,
                status = tender.status.name,
                amount = (tender.amount ?: BigDecimal.ZERO).normalized(),
                refundedAmount = (tender.refundedAmount ?: BigDecimal.ZERO).normalized(),
                currency = tender.currency ?: remoteSale.currency,
                providerReference = tender.providerReference,
                providerTransactionReference = tender.providerTransactionReference,
                providerCode = tender.providerCode,
                providerOccurredAt = toInstantOrNull(tender.providerOccurredAt),
                externalReference = tender.externalReference,
                approvalCode = tender.approvalCode,
                cardBrand = tender.cardBrand,
                cardLast4 = tender.cardLast4,
                message = tender.message,
                capturedAt = toInstantOrNull(tender.capturedAt),
                refundedAt = toInstantOrNull(tender.refundedAt),
                createdAt = toInstantOrNull(tender.createdAt) ?: Instant.now(),
                syncState = LocalSyncState.SYNCED,
            )
        }
        // If the server sends no receipt, no receipt row is written.
        val receiptEntity = remoteSale.receipt?.let { receipt ->
            ReceiptEntity(
                localSaleId = localSaleId,
                remoteReceiptId = receipt.id,
                receiptNumber = receipt.receiptNumber,
                printablePayload = receipt.printablePayload,
                deliveryMethod = receipt.deliveryMethod,
                deliveryState = receipt.deliveryState,
                lastDeliveredAt = toInstantOrNull(receipt.lastDeliveredAt),
                createdAt = toInstantOrNull(receipt.createdAt) ?: Instant.now(),
                syncState = LocalSyncState.SYNCED,
            )
        }
        // Refund amounts are normalized as received, with no zero default.
        val refundEntities = remoteSale.refunds.map { refund ->
            RefundEntity(
                remoteRefundId = refund.id,
                localSaleId = localSaleId,
                refundReference = refund.refundReference,
                amount = refund.amount.normalized(),
                cashAmount = refund.cashAmount.normalized(),
                currency = refund.currency,
                reason = refund.reason,
                returnToStock = refund.returnToStock,
                status = refund.status,
                refundedAt = toInstantOrNull(refund.refundedAt),
            )
        }
        // The id is built from refund id and item id, for example "r1:i9". Persisting the same
        // refund again replaces its lines instead of adding copies.
        val refundLineEntities = remoteSale.refunds.flatMap { refund ->
            refund.lines.map { line ->
                RefundLineEntity(
                    localId = "${refund.id}:${line.itemId}",
                    remoteRefundId = refund.id,
                    localSaleId = localSaleId,
                    itemId = line.itemId,
                    quantity = line.quantity.normalized(4),
                    lineTotal = line.lineTotal.normalized(),
                )
            }
        }
        // All rows commit together or not at all, so a failed upsert leaves no sale without its
        // lines, tenders or refunds. The sale row is written before the rows that carry its
        // localSaleId.
        database.withTransaction {
            upsertSales(listOf(saleEntity))
            upsertSaleLines(lineEntities)
            upsertTenders(tenderEntities)
            receiptEntity?.let { upsertReceipts(listOf(it)) }
            upsertRefunds(refundEntities)
            upsertRefundLines(refundLineEntities)
        }
        // Reading back after the commit returns the aggregate as stored, including rows already
        // present for this sale.
        return saleDao.getSaleAggregate(localSaleId) ?: throw IllegalStateException("Remote sale could not be loaded")
    }

}
