package com.garleza.pos.data.repository

import androidx.room.withTransaction
import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.LocalSyncState
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.StoreConfigDao
import com.garleza.pos.db.TenderEntity
import com.garleza.pos.model.CollectSaleRequest
import com.garleza.pos.model.PosTenderType
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

class OfflineFirstPosRepository(
    private val database: PosDatabase,
    private val api: PosApi?,
    private val storeDao: StoreConfigDao,
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao,
) : PosRepository {
    override suspend fun collectSale(
        localSaleId: String,
        tenderType: PosTenderType,
        amount: BigDecimal,
        note: String?,
        externalReference: String?,
    ): SaleAggregate {
        require(amount > BigDecimal.ZERO) { "Collection amount must be greater than zero" }

        if (tenderType.requiresOnlineCustomerPrompt()) {
            // Spaces, parentheses and hyphens are removed first, so "(012) 345-6789" is checked as
            // "0123456789".
            val customerContact =
                externalReference.orEmpty().replace(Regex("[\\s()-]"), "")
            require(customerContact.matches(Regex("\\+?[0-9]{7,20}"))) {
                "Enter a valid international or local customer mobile number"
            }
        }

        val aggregate = checkNotNull(saleDao.getSaleAggregate(localSaleId)) { "Sale not found" }
        val session = checkNotNull(sessionDao.getSession(aggregate.sale.localSessionId)) {
            "Cashier session not found"
        }
        val store = checkNotNull(storeDao.getStore(aggregate.sale.storeId)) {
            "Store configuration is missing"
        }

        // Clamping at zero treats an overpaid sale as settled: total 100 with 120 paid gives 0,
        // which the next check rejects.
        val outstandingBeforePayment =
            (aggregate.sale.totalAmount - aggregate.sale.paidAmount)
                .max(BigDecimal.ZERO)
                .normalized()

        require(outstandingBeforePayment > BigDecimal.ZERO) { "Sale is already fully paid" }
        require(amount.normalized() <= outstandingBeforePayment) {
            "Amount exceeds the outstanding balance"
        }
        validateTenderAgainstPolicy(
            storeId = aggregate.sale.storeId,
            aggregate = aggregate,
            tenderType = tenderType,
            amount = amount.normalized(),
            outstanding = outstandingBeforePayment,
        )

        // Cash may not be split. With 40 outstanding, a cash amount of 30 is rejected.
        require(tenderType != PosTenderType.CASH || amount.normalized() == outstandingBeforePayment) {
            "Cash must settle the full outstanding amount until split-tender reservation support is enabled"
        }

        // Validation above uses the requested type, while the provider lookup and the stored
        // tender use the mapped remote type.
        val remoteTenderType = tenderType.toStandaloneTenderType()

        val providerCode = store.providerCodeFor(remoteTenderType)
        // Only these three remote types need an enabled provider; any other type may go ahead with
        // a null provider code.
        check(remoteTenderType != PosTenderType.WALLET || providerCode != null) {
            "No customer-app payment provider is enabled for this store"
        }
        check(remoteTenderType != PosTenderType.MOBILE_MONEY || providerCode != null) {
            "No mobile-money provider is enabled for this store"
        }
        check(remoteTenderType != PosTenderType.CARD_PRESENT || providerCode != null) {
            "No card-present provider is enabled for this store"
        }

        // This id is the local tender key and also part of the request's idempotency key.
        val localTenderId = UUID.randomUUID().toString()
        val cleanNote = note?.trim()?.takeIf { it.isNotBlank() }
        val cleanExternalReference = externalReference?.trim()?.takeIf { it.isNotBlank() }

        val remoteSaleId = aggregate.sale.remoteSaleId
        if (remoteSaleId != null && canUseRemoteApi()) {
            // Failures are caught so that, for tenders without a customer prompt, the sale falls
            // through to local recording and is pushed by the next sync.
            val remoteCollection = runCatching {
                requireNotNull(api).collectSale(
                    remoteSaleId,
                    CollectSaleRequest(
                        tenderType = remoteTenderType,
                        amount = amount.normalized(),
                        note = cleanNote,
                        providerCode = providerCode,
                        externalReference = cleanExternalReference,
                    ),
                    "android-sale-collect:$localTenderId",
                )
            }

            remoteCollection.onSuccess { response ->
                val remoteSaleAggregate = persistRemoteSale(
                    response.sale,
                    aggregate,
                    session.localSessionId,
                )
                if (tenderType == PosTenderType.CASH) {
                    sessionDao.upsertSession(
                        session.copy(expectedCash = (session.expectedCash + amount).normalized()),
                    )
                }
                // This return leaves collectSale itself, so a successful remote collection never
                // records a local tender, sale update or receipt.
                return remoteSaleAggregate
            }.onFailure {
                // A prompt cannot be queued offline, so a failed remote call ends here with
                // nothing stored locally.
                if (tenderType.requiresOnlineCustomerPrompt()) {
                    throw IllegalStateException(
                        "Customer payment prompt could not be started. Check connectivity and try again; no offline prompt was queued.",
                    )
                }
            }
        } else if (tenderType.requiresOnlineCustomerPrompt()) {
            throw IllegalStateException(
                "Customer payment prompts require a connection; no offline prompt was queued.",
            )
        }

        // Record the tender locally; it is pushed by the next sync.
        val tenderStatus = if (tenderType == PosTenderType.CASH) "CAPTURED" else "PENDING"
        val tender = TenderEntity(
            localTenderId = localTenderId,
            localSaleId = aggregate.sale.localSaleId,
            tenderNumber = "TDR-${System.currentTimeMillis()}",
            tenderType = remoteTenderType.name,
            status = tenderStatus,
            amount = amount.normalized(),
            changeGiven = BigDecimal.ZERO,
            currency = aggregate.sale.currency,
            providerCode = providerCode,
            externalReference = cleanExternalReference,
            note = cleanNote,
            capturedAt = if (tenderStatus == "CAPTURED") Instant.now() else null,
            syncState = LocalSyncState.SYNC_PENDING,
        )

        // Only captured cash raises paidAmount. Pending tenders change only the timestamp and sync
        // state until they are confirmed.
        val updatedSale = if (tenderStatus == "CAPTURED") {
            val newPaidAmount = (aggregate.sale.paidAmount + amount).normalized()
            aggregate.sale.copy(
                paidAmount = newPaidAmount,
                saleStatus = when {
                    // For example, with a total of 100 and 60 already paid, a further 40 gives
                    // PAID, while 20 gives PARTIALLY_PAID.
                    newPaidAmount >= aggregate.sale.totalAmount -> "PAID"
                    newPaidAmount > BigDecimal.ZERO -> "PARTIALLY_PAID"
                    else -> aggregate.sale.saleStatus
                },
                updatedAt = Instant.now(),
                syncState = LocalSyncState.SYNC_PENDING,
            )
        } else {
            aggregate.sale.copy(updatedAt = Instant.now(), syncState = LocalSyncState.SYNC_PENDING)
        }

        val updatedSession = if (tenderType == PosTenderType.CASH) {
            session.copy(
                expectedCash = (session.expectedCash + amount).normalized(),
                syncState = LocalSyncState.SYNC_PENDING,
            )
        } else {
            session
        }

        // A new receipt is built only when this captured payment completes the sale. Otherwise the
        // stored receipt is kept.
        val receipt = if (tenderStatus == "CAPTURED" && updatedSale.saleStatus == "PAID") {
            buildReceipt(
                sale = updatedSale,
                lines = aggregate.lines,
                session = session,
                timeZone = store.requireOperatingTimeZone(),
            )
        } else {
            aggregate.receipt
        }

        // The tender, sale, session and receipt are written in one transaction, so a failure
        // leaves none of them changed.
        database.withTransaction { collectSaleTransaction(
                tenderEntity = tender,
                updatedSale = updatedSale,
                updateSession = tenderType == PosTenderType.CASH,
                updatedSession = updatedSession,
                receipt = receipt,
                receiptLocalSaleId = localSaleId,
                requestedTenderType = tenderType,
                requestedAmount = amount,
            ) 
        }
        scheduleImmediateSync()
        // The sale is reloaded so the caller receives the state that was actually stored.
        return checkNotNull(saleDao.getSaleAggregate(localSaleId)) { "Updated sale could not be loaded" }
    }}
