package com.garleza.pos.data.repository

import androidx.room.withTransaction
import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.LocalSyncState
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.SaleEntity
import com.garleza.pos.db.SaleLineEntity
import com.garleza.pos.db.StoreConfigDao
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.CreateSaleLineRequest
import com.garleza.pos.model.CreateSaleRequest
import com.garleza.pos.model.PosCustomerSummary
import com.garleza.pos.model.PosPromotionSummary
import com.garleza.pos.model.PosRewardSummary
import com.garleza.pos.model.SaleLineDraft
import java.math.BigDecimal
import java.util.UUID

class OfflineFirstPosRepository(
    private val database: PosDatabase,
    private val api: PosApi?,
    private val storeDao: StoreConfigDao,
    private val terminalDao: TerminalBindingDao,
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao
) : PosRepository {

    /**
     * Validates the basket, resolves the active terminal, session and store, then tries to
     * create the sale remotely. If that is not possible or fails, the sale is stored locally
     * in one transaction and queued for sync.
     */
    override suspend fun createSale(
        lines: List<PosSaleDraftLine>,
        note: String?,
        customer: PosCustomerSummary?,
        promotion: PosPromotionSummary?,
        reward: PosRewardSummary?
    ): SaleAggregate {
        // An empty basket fails here, before any terminal, session or store lookup.
        require(lines.isNotEmpty()) { "Add at least one item to the basket" }

        val binding = terminalDao.getActiveBinding()
            ?: error("No active terminal binding")
        val session = sessionDao.getOpenSessionForTerminal(binding.terminalId)
            ?: error("Open a cashier session before creating sales")
        val store = storeDao.getStore(binding.storeId)
            ?: error("Store configuration is missing")
        // The session currency is preferred. A blank session currency falls back to the store's
        // operating currency.
        val currency = session.currency.ifBlank { store.requireOperatingCurrency() }
        // A blank or whitespace-only note is stored as null.
        val normalizedNote = note?.trim()?.ifBlank { null }
        val normalizedLines = lines.map {
            SaleLineDraft(
                itemId = it.itemId,
                sku = it.sku,
                barcode = it.barcode,
                itemName = it.itemName.trim(),
                quantity = it.quantity.normalized(),
                unitPrice = it.unitPrice.normalized(),
                taxAmount = it.taxAmount.normalized(),
                discountAmount = it.discountAmount.normalized(),
                priceSource = it.priceSource,
                manualPriceOverride = it.manualPriceOverride
            )
        }
        // The random id is also the idempotency key suffix, tying the remote request to this one
        // local sale.
        val localSaleId = UUID.randomUUID().toString()
        val localReference = "SALE-${localSaleId.uppercase()}"

        // The remote path is tried only for sessions that already carry a remote reference.
        if (session.remoteSessionRef != null && canUseRemoteApi()) {
            // Any failure of the remote call falls back to a locally stored sale.
            runCatching {
                val requestApi = requireNotNull(api)
                val remoteSessionRef = requireNotNull(session.remoteSessionRef)
                val customerRef = customer?.customerRef
                requestApi.createSale(
                    request = CreateSaleRequest(
                        sessionRef = remoteSessionRef,
                        saleReference = localReference,
                        customerRef = customerRef,
                        currencyCode = currency,
                        notes = normalizedNote,
                        lines = normalizedLines.map {
                            // A line without a catalog item id throws here, and runCatching turns
                            // that into the local fallback, so such baskets are always stored
                            // offline.
                            CreateSaleLineRequest(
                                itemId = requireNotNull(it.itemId) { "Catalog item id is required for remote checkout" },
                                quantity = it.quantity,
                                unitPrice = it.unitPrice,
                                manualPriceOverride = it.manualPriceOverride
                            )
                        }
                    ),
                    idempotencyKey = "android-sale-create:$localSaleId"
                )
            }.onSuccess { remoteSale ->
                return persistRemoteSale(
                    remoteSale = remoteSale,
                    existingAggregate = null,
                    localSessionId = session.localSessionId,
                    preferredLocalSaleId = localSaleId
                )
            }
        }

        // The receipt number is the last six characters of the uppercased UUID in the reference.
        val receiptNumber = localReference.takeLast(6)
        val lineEntities = normalizedLines.mapIndexed { index, draft ->
            val lineTotal = draft.quantity
                .multiply(draft.unitPrice)
                .add(draft.taxAmount ?: BigDecimal.ZERO)
                .subtract(draft.discountAmount ?: BigDecimal.ZERO)
                .normalized()
            SaleLineEntity(
                localSaleId = "",
                lineNumber = index + 1,
                itemId = draft.itemId,
                sku = draft.sku,
                barcode = draft.barcode,
                priceSource = draft.priceSource,
                manualPriceOverride = draft.manualPriceOverride,
                itemName = draft.itemName,
                quantity = draft.quantity,
                unitPrice = draft.unitPrice,
                taxAmount = draft.taxAmount ?: BigDecimal.ZERO,
                discountAmount = draft.discountAmount ?: BigDecimal.ZERO,
                totalAmount = lineTotal
            )
        }

        val sale = SaleEntity(
            localSaleId = localSaleId,
            localReference = localReference,
            localSessionId = session.localSessionId,
            remoteSessionId = session.remoteSessionId,
            storeId = binding.storeId,
            terminalId = binding.terminalId,
            currencyCode = currency,
            status = "OPEN",
            storeAlias = store.storeAlias,
            customerId = customer?.id,
            customerUserProfileId = customer?.linkedUserProfileId,
            customerReference = customer?.customerRef,
            customerName = customer?.fullName,
            customerPhone = customer?.phoneNumber,
            customerEmail = customer?.email,
            loyaltyCardNumber = customer?.loyaltyCardNumber,
            promotionId = promotion?.id?.ifBlank { null },
            promotionTitle = promotion?.title?.ifBlank { null },
            rewardId = reward?.id?.ifBlank { null },
            rewardName = reward?.name?.ifBlank { null },
            rewardPointsCost = reward?.pointsCost,
            rewardValue = reward?.rewardValue?.normalized(),
            receiptNumber = receiptNumber,
            qrPayload = "EMALI2:POS:$localReference",
            grossTotal = lineEntities.sumOfBigDecimal { it.totalAmount },
            notes = normalizedNote,
            syncState = LocalSyncState.SYNC_PENDING
        )
        val persistedLines = lineEntities.map { it.copy(localSaleId = sale.localSaleId) }

        // The sale and its lines are written in one transaction, so a failure leaves neither row
        // behind.
        database.withTransaction {
            saleDao.upsertSale(sale)
            saleDao.replaceLinesForSale(sale.localSaleId, persistedLines)
        }
        // Sync is scheduled only after the commit, so the queued sale is already readable.
        scheduleImmediateSync()
        // The sale is re-read from the database rather than built in memory, so callers get the
        // stored rows.
        return saleDao.getSaleAggregate(sale.localSaleId)
            ?: error("Sale draft could not be loaded")
    }
}
