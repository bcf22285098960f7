/*
 * Keeps a point-of-sale terminal working from a local Room database while mirroring shifts, sales,
 * tenders and refunds to a remote POS API when a client is supplied. Reads are DAO Flows, re-keyed
 * to the active terminal binding with transformLatest and merged into dashboard and close-of-day
 * snapshots. Most writes try the server first. When no client is supplied or the call fails, they
 * store the change in a local transaction, enqueue a sync job and request an immediate sync run.
 * syncPendingJobs later applies manager decisions, submits batchable jobs as one offline batch and
 * replays the rest singly. persistRemoteSale writes each server answer over the local rows while
 * keeping their local ids.
 */
package com.garleza.pos.data.repository

import androidx.room.withTransaction
import com.garleza.pos.api.ApiException
import com.garleza.pos.api.PosApi
import com.garleza.pos.data.bootstrap.DemoStoreSeed
import com.garleza.pos.data.preferences.PosCashierIdentity
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.CatalogBarcodeEntity
import com.garleza.pos.db.CatalogItemEntity
import com.garleza.pos.db.EngagementPolicyEntity
import com.garleza.pos.db.LocalSyncState
import com.garleza.pos.db.OverrideEventEntity
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.db.RefundEntity
import com.garleza.pos.db.RefundLineEntity
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleEntity
import com.garleza.pos.db.SaleLineEntity
import com.garleza.pos.db.SignedCloseOfDayPackEntity
import com.garleza.pos.db.StoreConfigEntity
import com.garleza.pos.db.SupervisorProfileEntity
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.db.SyncJobStatus
import com.garleza.pos.db.TenderEntity
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.model.ActivatedTerminal
import com.garleza.pos.model.BootstrapStoreSummary
import com.garleza.pos.model.BootstrapSummary
import com.garleza.pos.model.BootstrapTerminalSummary
import com.garleza.pos.model.CancelTenderRequest
import com.garleza.pos.model.CashierSessionSummary
import com.garleza.pos.model.CatalogBootstrapSummary
import com.garleza.pos.model.CatalogEngagementPolicySummary
import com.garleza.pos.model.CatalogItemSummary
import com.garleza.pos.model.ClientOperatingProfile
import com.garleza.pos.model.ClientProviderBinding
import com.garleza.pos.model.CloseOfDayPackVerifier
import com.garleza.pos.model.CloseOfDayPayload
import com.garleza.pos.model.CloseOfDaySigningKey
import com.garleza.pos.model.CloseSessionRequest
import com.garleza.pos.model.CollectSaleRequest
import com.garleza.pos.model.CreateSaleLineRequest
import com.garleza.pos.model.CreateSaleRequest
import com.garleza.pos.model.OfflineSyncBatchRequest
import com.garleza.pos.model.OfflineSyncConflictStatus
import com.garleza.pos.model.OfflineSyncMutation
import com.garleza.pos.model.OfflineSyncMutationResult
import com.garleza.pos.model.OfflineSyncMutationStatus
import com.garleza.pos.model.OfflineSyncOperation
import com.garleza.pos.model.OpenSessionRequest
import com.garleza.pos.model.OverrideAuthorizeRequest
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary
import com.garleza.pos.model.PosPromotionSummary
import com.garleza.pos.model.PosRewardSummary
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.ProviderCapability
import com.garleza.pos.model.ProviderOperation
import com.garleza.pos.model.RefundLineRequest
import com.garleza.pos.model.RefundSaleRequest
import com.garleza.pos.model.SaleCollectionSummary
import com.garleza.pos.model.SaleLineDraft
import com.garleza.pos.model.SaleSummary
import com.garleza.pos.model.SignedCloseOfDayPack
import com.garleza.pos.model.StoreReconciliationSummary
import com.garleza.pos.sync.PosSyncScheduler
import com.garleza.pos.terminal.isActiveTerminal
import com.garleza.pos.terminal.recognizesActiveBinding
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.transformLatest
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * With api left null, canUseRemoteApi is false and every remote branch is skipped. Shift opens and
 * closes, sales and non-prompt collections then stay local and queue sync jobs, while refunds,
 * tender cancellations and supervisor overrides fail their checks. organizationId is sent with
 * bootstrap and override requests, and a null syncScheduler makes scheduleImmediateSync do
 * nothing.
 */
class OfflineFirstPosRepository(
    private val database: PosDatabase,
    private val preferences: PosPreferencesStore,
    private val api: PosApi? = null,
    private val organizationId: Long? = null,
    private val syncScheduler: PosSyncScheduler? = null,
) : PosRepository {

    /**
     * Each DAO is obtained once from the database when the repository is built and is reused by
     * every method and flow below.
     */
    private val storeDao = database.storeConfigDao()
    internal val engagementPolicyDao = database.engagementPolicyDao()
    internal val terminalDao = database.terminalBindingDao()
    internal val sessionDao = database.cashierSessionDao()
    internal val closeOfDayPackDao = database.signedCloseOfDayPackDao()
    internal val saleDao = database.saleDao()
    internal val syncJobDao = database.syncJobDao()
    internal val catalogDao = database.catalogDao()
    private val overrideEventDao = database.overrideEventDao()
    /**
     * Decoding ignores unknown keys and accepts lenient JSON, so extra fields in stored JSON do
     * not make it fail.
     * encodeDefaults writes fields left at their defaults too.
     */
    private val localJson = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
        isLenient = true
    }

    override val stores: Flow<List<StoreConfigEntity>> = storeDao.observeStores()
    /**
     * Every terminal-scoped flow below is derived from this one, so switching or clearing the
     * binding re-runs their queries.
     */
    override val activeBinding: Flow<TerminalBindingEntity?> = terminalDao.observeActiveBinding()
    /**
     * transformLatest drops the previous binding's policy query when the binding changes. It emits
     * null while no terminal is bound.
     */
    override val activeEngagementPolicy: Flow<EngagementPolicyEntity?> = activeBinding.transformLatest { binding ->
        emitEngagementPolicy(this, binding)
    }
    /**
     * Read straight from preferences, so a cashier can be signed in without any terminal binding;
     * openSession still requires both.
     */
    override val activeCashier: Flow<PosCashierIdentity?> = preferences.cashierIdentity
    /**
     * As with the engagement policy, the previous binding's session query is cancelled as soon as
     * a new binding value arrives.
     */
    override val activeSession: Flow<CashierSessionEntity?> = activeBinding.transformLatest { binding ->
        emitOpenSessionForTerminal(this, binding)
    }
    /**
     * The catalogue query is likewise replaced whenever the binding changes, because catalogue
     * rows are stored per store, with ids that start with the store id.
     */
    override val catalog: Flow<List<CatalogItemEntity>> = activeBinding.transformLatest { binding ->
        emitCatalog(this, binding)
    }
    override val recentSales: Flow<List<SaleAggregate>> = saleDao.observeRecentSales()
    override val recentReceipts: Flow<List<ReceiptEntity>> = saleDao.observeRecentReceipts()
    /**
     * Both the dashboard and the close-of-day snapshot show this count as syncQueueCount.
     */
    override val pendingSyncJobs: Flow<Int> = syncJobDao.observePendingJobCount()

    /**
     * Recomputed whenever any of the five sources emits, for example after a sale write or a
     * sync-job change. distinctUntilChanged drops a snapshot equal to the one just emitted, so a
     * table change that leaves every figure the same does not reach collectors.
     */
    override val dashboard: Flow<PosDashboardSnapshot> = combine(
        activeBinding,
        activeCashier,
        activeSession,
        recentSales,
        pendingSyncJobs,
    ) { binding, cashier, session, sales, syncQueueCount ->
        // Only the bound terminal's sales; all sales while no terminal is bound.
        val scopedSales = sales.filter { binding == null || it.sale.terminalId == binding.terminalId }
        // The store row is read again on each recomputation, so a bootstrap refresh that renames
        // the store appears the next time any source emits.
        val store = binding?.let { storeDao.getStore(it.storeId) }
        // storeAlias comes from the first scoped sale in the DAO's order, so it stays null until
        // the terminal has a sale. currency prefers the open session's currency over the store's
        // code, and only PENDING tenders that are not CASH are counted as pending electronic
        // tenders.
        PosDashboardSnapshot(
            storeName = store?.storeName,
            storeAlias = scopedSales.firstOrNull()?.sale?.storeAlias,
            terminalCode = binding?.terminalCode,
            checkoutLane = binding?.checkoutLane,
            cashierName = cashier?.cashierName,
            sessionRef = session?.sessionRef,
            currency = session?.currency ?: store?.currencyCode,
            openSalesCount = scopedSales.count { it.sale.saleStatus == "OPEN" || it.sale.saleStatus == "PARTIALLY_PAID" },
            pendingElectronicTenders = scopedSales.sumOf { sale -> sale.tenders.count { it.tenderStatus == "PENDING" && it.tenderType != "CASH" } },
            expectedCash = session?.expectedCash ?: BigDecimal.ZERO,
            syncQueueCount = syncQueueCount,
        )
    }.distinctUntilChanged()

    /**
     * Sums the stored sale amounts; outstanding is total minus paid, so an overpaid sale counts
     * negative.
     */
    override val closeOfDay: Flow<PosCloseOfDaySnapshot> = combine(activeBinding, activeSession, recentSales, pendingSyncJobs) { binding, session, sales, syncQueueCount ->
        val scopedSales = sales.filter { binding == null || it.sale.terminalId == binding.terminalId }
        // Unlike the dashboard, pendingElectronicTenders here counts every PENDING tender, cash
        // included. With no open session, the opening float and expected cash both show zero.
        PosCloseOfDaySnapshot(
            openingFloat = session?.openingFloat ?: BigDecimal.ZERO,
            expectedCash = session?.expectedCash ?: BigDecimal.ZERO,
            grossSales = scopedSales.sumOfBigDecimal(AggregateTotalAmount),
            paidSales = scopedSales.sumOfBigDecimal(AggregatePaidAmount),
            refundedSales = scopedSales.sumOfBigDecimal(AggregateRefundedAmount),
            outstandingSales = scopedSales.sumOfBigDecimal(AggregateOutstandingAmount),
            pendingElectronicTenders = scopedSales.sumOf { sale -> sale.tenders.count { it.tenderStatus == "PENDING" } },
            totalSalesCount = scopedSales.size,
            syncQueueCount = syncQueueCount,
        )
    }.distinctUntilChanged()

    /**
     * Like the other binding-keyed flows, the pack lookup restarts when the binding changes, and
     * distinctUntilChanged drops consecutive equal results.
     */
    override val latestVerifiedCloseOfDayPack: Flow<VerifiedCloseOfDayPack?> = activeBinding.transformLatest { binding ->
        emitLatestVerifiedCloseOfDayPack(this, binding)
    }.distinctUntilChanged()

    /**
     * Delegating with force = false means the call does nothing once any store row exists, so
     * repeated calls at start-up leave an existing store list untouched.
     */
    override suspend fun seedDemoDataIfNeeded() {
        refreshBootstrap(false)
    }

    override suspend fun refreshBootstrap(force: Boolean) {
        // A forced refresh always contacts the server; an unforced one does so only while the
        // store table is empty.
        if (!force && storeDao.countStores() > 0) return

        // The && short-circuits, so with no API client no request is made and refreshed is false.
        // runCatching also turns a failure inside persistBootstrap into false, and because that
        // write runs in a transaction, the previous stores stay in place.
        val refreshed = canUseRemoteApi() && runCatching {
            persistBootstrap(requireNotNull(api).getBootstrap(organizationId))
        }.isSuccess

        // Seed demo stores when nothing could be loaded remotely and the local table is empty.
        if (!refreshed && storeDao.countStores() == 0) {
            // The count is taken again after the remote attempt, so a forced refresh that fails
            // keeps the stores already stored instead of adding demo rows.
            storeDao.upsertStores(DemoStoreSeed.stores)
        }
    }

    /**
     * Enrolls this device as the terminal the server activated. The store row must exist before
     * the binding is written, so an unknown store triggers a bootstrap download first, and a
     * minimal store row is created if that still leaves none.
     */
    override suspend fun acceptTerminalEnrollment(
        terminal: ActivatedTerminal,
        deviceId: String,
        deviceModel: String,
    ): TerminalBindingEntity {
        // The bootstrap call sits inside runCatching together with requireNotNull(api), so a
        // missing client or a network error just leaves the store unknown and the fallback below
        // applies.
        if (storeDao.getStore(terminal.storeId) == null) {
            runCatching {
                requireNotNull(api).getBootstrap(terminal.organizationId)
            }.onSuccess { persistBootstrap(it) }
        }
        var store = storeDao.getStore(terminal.storeId)
        // The fallback row has an empty currency code, which requireOperatingCurrency rejects, so
        // opening a shift fails until a bootstrap brings the real operating profile.
        if (store == null) {
            // Keep a placeholder store row so the terminal binding can still be saved.
            store = StoreConfigEntity(
                storeId = terminal.storeId,
                organizationId = terminal.organizationId,
                storeName = "Assigned store ${terminal.storeId}",
                storeCode = "STORE-${terminal.storeId}",
                storeAlias = "STORE-${terminal.storeId}",
                currencyCode = "",
                lastSyncedAt = Instant.now(),
            ).also { storeDao.upsertStores(listOf(it)) }
        }

        // Read before the transaction and passed to the enrollment step with the new binding; a
        // previous binding for this code may carry a different terminal id from the one derived
        // below.
        val existingTerminal = terminalDao.getTerminalByCode(terminal.terminalCode)
        // terminalId is derived from the server's UUID by localTerminalId, so re-enrolling the
        // same terminal gives the same local id. A terminal id that is not a UUID string makes
        // UUID.fromString throw before anything is written. Blank device fields become null, and a
        // missing or unparseable activation time falls back to now.
        val binding = TerminalBindingEntity(
            terminalId = localTerminalId(terminal.terminalId),
            externalTerminalId = terminal.terminalId,
            storeId = store.storeId,
            terminalCode = terminal.terminalCode,
            checkoutLane = terminal.laneCode,
            deviceId = deviceId.trim().takeIf { it.isNotBlank() },
            deviceModel = deviceModel.trim().takeIf { it.isNotBlank() },
            status = "ACTIVE",
            isActive = true,
            lastHeartbeatAt = Instant.now(),
            boundAt = terminal.activatedAt.toInstantOrNull() ?: Instant.now(),
        )
        database.withTransaction {
            acceptTerminalEnrollmentStep(binding, existingTerminal)
        }
        // Returns the binding as built here, not a row read back after the transaction.
        return binding
    }

    override suspend fun setCashierIdentity(cashierName: String, cashierId: Long?) {
        // require throws IllegalArgumentException for an empty or whitespace-only name, while the
        // cashier id may stay null.
        require(cashierName.isNotBlank()) { "Cashier name is required" }
        preferences.setCashierIdentity(cashierName, cashierId)
    }

    override suspend fun clearCashierIdentity() {
        preferences.clearCashierIdentity()
    }

    // Cashier session flows read the active terminal binding, try the remote API and
    // fall back to a local session saved in a database transaction and queued for sync.
    override suspend fun openSession(openingFloat: BigDecimal): CashierSessionEntity {
        // All four preconditions are checked before an existing open session is reused, so an
        // unconfigured store currency blocks even a repeat call. Each failure is an
        // IllegalStateException from error.
        val binding = terminalDao.getActiveBinding() ?: error("Bind the device to a store terminal first")
        val cashier = preferences.cashierIdentitySnapshot() ?: error("Sign in the cashier first")
        val store = storeDao.getStore(binding.storeId) ?: error("Store configuration is missing")
        val operatingCurrency = store.requireOperatingCurrency()
        // Returning the session already open makes a second open on the same terminal a no-op, and
        // the requested opening float is ignored in that case.
        sessionDao.getOpenSessionForTerminal(binding.terminalId)?.let { return it }

        // This id is the local primary key and also the tail of the idempotency key.
        // buildSessionBatchMutation and syncSessionJob build the same "android-shift-open:" key
        // from it, so every path that opens this shift presents one key to the server.
        val localSessionId = UUID.randomUUID().toString()
        val remoteTerminalId = binding.externalTerminalId

        // The remote attempt needs a client, a server-side terminal id and an ACTIVE binding. Any
        // exception from the call is swallowed by runCatching, and control falls through to the
        // local session.
        if (canUseRemoteApi() && remoteTerminalId != null && binding.status == "ACTIVE") {
            runCatching {
                requireNotNull(api).openSession(
                    request = OpenSessionRequest(
                        terminalId = remoteTerminalId,
                        openingFloat = normalized(openingFloat),
                        currency = operatingCurrency,
                    ),
                    idempotencyKey = "android-shift-open:$localSessionId",
                )
            }.onSuccess { response ->
                val remoteSession = response.toEntity(
                    terminalId = binding.terminalId,
                    fallbackStoreId = binding.storeId,
                    fallbackCashierId = cashier.cashierId,
                    fallbackCashierName = cashier.cashierName,
                    localSessionId = localSessionId,
                )
                // No sync job is queued on this path, because the server already holds the shift
                // and the stored row carries the server's reference and state.
                sessionDao.upsertSession(remoteSession)
                return remoteSession
            }
        }

        // Expected cash starts equal to the opening float. Cash collections later add to it and
        // cash refunds subtract from it. Example: an opening float of 50 is stored as 50.00 in
        // both fields.
        val localSession = CashierSessionEntity(
            localSessionId = localSessionId,
            storeId = binding.storeId,
            terminalId = binding.terminalId,
            cashierId = cashier.cashierId,
            cashierName = cashier.cashierName,
            status = "OPEN",
            currency = operatingCurrency,
            openingFloat = normalized(openingFloat),
            expectedCash = normalized(openingFloat),
            openedAt = Instant.now(),
            sessionRef = "SHIFT-${System.currentTimeMillis()}",
            syncState = LocalSyncState.SYNC_PENDING,
        )
        // Writing the session and its job in one transaction means a queued job never points at a
        // missing session, and the local session never exists without its job.
        database.withTransaction {
            sessionDao.upsertSession(localSession)
            enqueueSyncJob(SyncEntityType.SESSION, localSession.localSessionId, SyncActionType.UPSERT, buildJsonObject {
                put("localSessionId", localSession.localSessionId)
                put("terminal", binding.externalTerminalId)
                put("openingFloat", localSession.openingFloat.toDouble())
                put("currency", operatingCurrency)
            }.toString())
        }
        // The sync is requested only after the transaction commits, so the run cannot start before
        // the job row exists.
        scheduleImmediateSync()
        return localSession
    }

    override suspend fun closeSession(closingCash: BigDecimal): CashierSessionEntity {
        val binding = terminalDao.getActiveBinding() ?: error("No active terminal binding")
        val openSession = sessionDao.getOpenSessionForTerminal(binding.terminalId) ?: error("There is no open cashier session for this terminal")
        // Variance is counted cash minus expected cash. Example: expected 100.00 and counted 95.50
        // give -4.50, and counting 102 gives 2.00.
        val projectedVariance = normalized(normalized(closingCash) - openSession.expectedCash)
        // Built before the remote attempt but written only when the server path is skipped or
        // fails, in which case the shift is closed locally and left to the sync path.
        val closedLocalSession = openSession.copy(
            status = "CLOSED",
            closingCash = normalized(closingCash),
            variance = projectedVariance,
            closedAt = Instant.now(),
            syncState = LocalSyncState.SYNC_PENDING,
        )
        val remoteRef = openSession.remoteSessionRef

        // A shift the server has not seen has no remoteSessionRef, so it always closes locally
        // here.
        if (remoteRef != null && canUseRemoteApi()) {
            runCatching {
                requireNotNull(api).closeSession(
                    sessionId = remoteRef,
                    request = CloseSessionRequest(closingCashAmount = normalized(closingCash)),
                    idempotencyKey = "android-shift-close:${openSession.localSessionId}",
                )
            }.onSuccess { response ->
                val remoteClosedSession = response.toEntity(
                    terminalId = binding.terminalId,
                    fallbackStoreId = binding.storeId,
                    fallbackCashierId = openSession.cashierId,
                    fallbackCashierName = openSession.cashierName,
                    localSessionId = openSession.localSessionId,
                )
                // On success the local row is replaced by the server's closed shift, including the
                // server's variance, and no job is queued.
                sessionDao.upsertSession(remoteClosedSession)
                return remoteClosedSession
            }
        }

        database.withTransaction {
            closeSessionStep(closedLocalSession)
        }
        scheduleImmediateSync()
        return closedLocalSession
    }

    override suspend fun refreshLatestCloseOfDayPack(): VerifiedCloseOfDayPack {
        // Every precondition uses checkNotNull, so each missing piece surfaces as an
        // IllegalStateException with its own message, and no request is sent.
        val binding = checkNotNull(terminalDao.getActiveBinding()) {
            "Bind this device to a terminal first"
        }
        val externalTerminalId = checkNotNull(binding.externalTerminalId) {
            "The active terminal has not completed remote enrollment"
        }
        val session = checkNotNull(sessionDao.getLatestClosedSessionForTerminal(binding.terminalId)) {
            "Close a remotely synchronized shift before requesting its final pack"
        }
        val externalSessionId = checkNotNull(session.remoteSessionRef) {
            "The latest closed shift has not synchronized to the POS service"
        }
        // takeIf yields null when there is no client, which reuses the same check as the other
        // remote paths.
        val remoteApi = checkNotNull(api?.takeIf { canUseRemoteApi() }) {
            "The authoritative POS service is not available in the current configuration"
        }
        // Network and server failures are not caught here; they reach the caller and nothing is
        // stored.
        val pack = remoteApi.getCloseOfDayPack(externalSessionId)
        // These require checks throw IllegalArgumentException. The pack is stored only when its
        // session, store and terminal match the active binding and the latest closed shift, and
        // its status is SUBMITTED.
        require(pack.payload.sessionId == externalSessionId) { "The close pack belongs to a different shift" }
        require(pack.payload.storeId == binding.storeId) { "The close pack belongs to a different store" }
        require(pack.payload.terminalId == externalTerminalId) { "The close pack belongs to a different terminal" }
        require(pack.payload.status == "SUBMITTED") { "The authoritative close pack is not final" }
        // One timestamp is both stored on the row and returned, so the caller and later readers of
        // the stored pack see the same verification time.
        val verifiedAt = Instant.now()
        closeOfDayPackDao.upsert(
            SignedCloseOfDayPackEntity(
                packId = pack.packId,
                remoteSessionRef = pack.payload.sessionId,
                sessionRef = pack.payload.sessionRef,
                storeId = pack.payload.storeId,
                remoteTerminalId = pack.payload.terminalId,
                canonicalPayload = pack.canonicalPayload,
                payloadSha256 = pack.payloadSha256,
                signatureAlgorithm = pack.signatureAlgorithm,
                signingKeyId = pack.signingKeyId,
                signingPublicKeyBase64 = pack.signingPublicKeyBase64,
                signatureBase64 = pack.signatureBase64,
                verifiedAt = verifiedAt,
            ),
        )
        return VerifiedCloseOfDayPack(pack = pack, verifiedAt = verifiedAt)
    }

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
        // An empty basket throws IllegalArgumentException before any database read.
        require(lines.isNotEmpty()) { "Add at least one item to the basket" }

        val binding = terminalDao.getActiveBinding()
            ?: error("No active terminal binding")
        val session = sessionDao.getOpenSessionForTerminal(binding.terminalId)
            ?: error("Open a cashier session before creating sales")
        val store = storeDao.getStore(binding.storeId)
            ?: error("Store configuration is missing")
        // The session's currency wins, and the store currency is checked only when the session has
        // none, so a shift opened earlier keeps selling in its own currency.
        val currency = session.currency.ifBlank { store.requireOperatingCurrency() }
        val normalizedNote = note?.trim()?.ifBlank { null }
        // Every amount is rounded half-up to two decimals here, quantity included. Example:
        // quantity 1.005 becomes 1.01, and unit price 2.499 becomes 2.50.
        val normalizedLines = lines.map {
            SaleLineDraft(
                itemId = it.itemId,
                sku = it.sku,
                barcode = it.barcode,
                itemName = it.itemName.trim(),
                quantity = normalized(it.quantity),
                unitPrice = normalized(it.unitPrice),
                taxAmount = normalized(it.taxAmount),
                discountAmount = normalized(it.discountAmount),
                priceSource = it.priceSource,
                manualPriceOverride = it.manualPriceOverride
            )
        }
        // Through preferredLocalSaleId this UUID stays the local key even when the server creates
        // the sale, so the idempotency key and the local row always share it.
        val localSaleId = UUID.randomUUID().toString()
        // The same reference is sent to the server and stored on the local sale;
        // buildSaleBatchMutation and syncSaleJob send it again on replay.
        val localReference = "SALE-${localSaleId.uppercase()}"

        // Only a shift the server already knows can take a remote sale; otherwise the sale is
        // stored locally and queued.
        if (session.remoteSessionRef != null && canUseRemoteApi()) {
            // Any failure of the remote call falls back to a locally stored sale.
            runCatching {
                val requestApi = requireNotNull(api)
                val remoteSessionRef = requireNotNull(session.remoteSessionRef)
                val customerRef = customer?.customerRef
                // On success existingAggregate is null, so persistRemoteSale must find the
                // server's terminal id among the enrolled bindings. It throws otherwise, and that
                // exception escapes because it is raised in onSuccess, outside runCatching.
                requestApi.createSale(
                    request = CreateSaleRequest(
                        sessionId = remoteSessionRef,
                        saleReference = localReference,
                        customerReference = customerRef,
                        currency = currency,
                        note = normalizedNote,
                        lines = normalizedLines.map {
                            // A line without a catalogue item id makes requireNotNull throw inside
                            // runCatching, which sends the sale down the local path instead of
                            // failing checkout.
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

        // The sale code is the last six characters of the uppercased reference, which are the last
        // six hex digits of the UUID. For a UUID ending in 3f9a1c it is 3F9A1C.
        val receiptNumber = localReference.takeLast(6)
        // Line total is quantity times unit price plus tax minus discount, rounded to two
        // decimals. Example: 2 x 3.50 + 0.70 - 1.00 = 6.70. Line numbers start at 1 in basket
        // order.
        val lineEntities = normalizedLines.mapIndexed { index, draft ->
            val lineTotal = normalized(draft.quantity
                .multiply(draft.unitPrice)
                .add(draft.taxAmount ?: BigDecimal.ZERO)
                .subtract(draft.discountAmount ?: BigDecimal.ZERO))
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
                lineTotal = lineTotal
            )
        }

        // paidAmount is not set here and keeps its entity default. totalAmount sums the line
        // totals with sumOfBigDecimal, which rounds after each addition. Customer, promotion and
        // reward details are copied onto the local row.
        val sale = SaleEntity(
            localSaleId = localSaleId,
            saleReference = localReference,
            localSessionId = session.localSessionId,
            remoteSessionId = session.remoteSessionId,
            storeId = binding.storeId,
            terminalId = binding.terminalId,
            currency = currency,
            saleStatus = "OPEN",
            storeAlias = store.storeAlias,
            customerProfileId = customer?.id,
            linkedUserProfileId = customer?.linkedUserProfileId,
            customerRef = customer?.customerRef,
            customerName = customer?.fullName,
            customerPhoneNumber = customer?.phoneNumber,
            customerEmail = customer?.email,
            loyaltyCardNumber = customer?.loyaltyCardNumber,
            appliedPromotionId = promotion?.id?.ifBlank { null },
            appliedPromotionTitle = promotion?.title?.ifBlank { null },
            appliedRewardId = reward?.id?.ifBlank { null },
            appliedRewardName = reward?.name?.ifBlank { null },
            appliedRewardPointsCost = reward?.pointsCost?.toLong(),
            appliedRewardValue = reward?.rewardValue?.let { normalized(it) },
            saleCode = receiptNumber,
            qrPayload = "EMALI2:POS:$localReference",
            totalAmount = lineEntities.sumOfBigDecimal(LineTotalSelector),
            note = normalizedNote,
            syncState = LocalSyncState.SYNC_PENDING
        )
        // Each line receives the generated sale id before storage, so the lines join to the sale
        // row written in the same transaction.
        val persistedLines = lineEntities.map { it.copy(localSaleId = sale.localSaleId) }

        database.withTransaction {
            createSaleStep(sale, persistedLines, localReference)
        }
        // The sync is requested after commit, and the aggregate is re-read so the caller gets
        // whatever the transaction stored with the sale.
        scheduleImmediateSync()
        return saleDao.getSaleAggregate(sale.localSaleId)
            ?: error("Sale draft could not be loaded")
    }

    override suspend fun refreshCatalog() {
        // Without a binding or a client the refresh does nothing. A failing download is not caught
        // and reaches the caller, leaving the stored catalogue as it was.
        val binding = terminalDao.getActiveBinding() ?: return
        if (!canUseRemoteApi()) return
        val bootstrap = requireNotNull(api).getCatalogBootstrap(binding.storeId)
        persistCatalogBootstrap(binding.storeId, bootstrap)
    }

    override suspend fun lookupCatalog(barcode: String): List<CatalogItemEntity> {
        val binding = terminalDao.getActiveBinding() ?: return emptyList()
        // Surrounding whitespace from the scanner is removed before the lookup, and a blank code
        // returns no items.
        val normalizedBarcode = barcode.trim()
        if (normalizedBarcode.isBlank()) return emptyList()

        val localMatches = catalogDao.findBarcodes(binding.storeId, normalizedBarcode)
        // The server is asked only when no stored barcode matches, so a locally known barcode
        // never triggers a request, even if the server knows more items for it.
        if (localMatches.isEmpty()) {
            if (!canUseRemoteApi()) return emptyList()
            // A failed remote lookup yields no matches instead of an error.
            return runCatching {
                val response = requireNotNull(api).lookupCatalog(binding.storeId, normalizedBarcode)
                // Matches are saved first and then read back by item id, so the caller gets stored
                // entities. A match without an item id is dropped both when saving and when
                // reading back.
                persistCatalogMatches(binding.storeId, response.matches)
                response.matches.mapNotNull { match ->
                    match.itemId?.let { itemId -> catalogDao.getCatalogItem(binding.storeId, itemId) }
                }
            }.getOrDefault(emptyList())
        }

        // Sorting by localCatalogId compares strings of the form storeId:itemId, so in store 7
        // item 10 sorts before item 9 ("7:10" < "7:9").
        return catalogDao.getCatalogItemsByIds(localMatches.map { it.localCatalogId })
            .sortedBy(CatalogItemEntity::localCatalogId)
    }

    override suspend fun searchCustomers(query: String): List<PosCustomerSummary> {
        val binding = terminalDao.getActiveBinding() ?: return emptyList()
        val normalizedQuery = query.trim()
        if (normalizedQuery.isBlank()) return emptyList()
        // Customer search has no local cache, so offline it always returns an empty list.
        if (!canUseRemoteApi()) return emptyList()
        // A failed remote search yields no customers instead of an error.
        return runCatching {
            requireNotNull(api).searchCustomers(binding.storeId, normalizedQuery)
        }.getOrDefault(emptyList())
    }

    // Returns null when offline or when the remote lookup fails.
    override suspend fun getCustomerActivity(customerId: Long): PosCustomerActivitySummary? {
        if (!canUseRemoteApi()) return null
        return runCatching { requireNotNull(api).getCustomerActivity(customerId) }.getOrNull()
    }

    override suspend fun authorizeSupervisorOverride(
        supervisorQuery: String,
        pin: String,
        actionType: String,
        reason: String?,
        basketSnapshot: String?,
        saleLocalId: String?,
    ): SupervisorOverrideResult {
        // Unlike most methods, this one allows a missing session; the request then carries a null
        // session id.
        val terminal = terminalDao.getActiveBinding() ?: error("No active terminal binding")
        val session = sessionDao.getOpenSessionForTerminal(terminal.terminalId)
        // The blank checks run on the trimmed credential and PIN, and both throw
        // IllegalArgumentException before the online check.
        val credential = supervisorQuery.trim()
        val trimmedPin = pin.trim()
        require(credential.isNotBlank()) { "Supervisor username or badge is required" }
        require(trimmedPin.isNotBlank()) { "Supervisor PIN is required" }
        // check throws IllegalStateException when there is no client or the terminal never
        // received a server id, because approval has no offline path.
        check(canUseRemoteApi() && terminal.externalTerminalId != null) {
            "Supervisor approval requires an online connection to the POS service."
        }
        val remoteApi = requireNotNull(api)
        // An unknown saleLocalId, or a sale not yet synced, sends a null sale id rather than
        // failing.
        val sale = saleLocalId?.let { saleDao.getSaleAggregate(it)?.sale }
        // Network or server errors from this call are not caught, so nothing is recorded locally
        // for an attempt that got no answer. A fresh random idempotency key per call makes every
        // attempt a separate request.
        val response = remoteApi.authorizeOverride(
            OverrideAuthorizeRequest(
                organizationId = organizationId,
                storeId = terminal.storeId,
                terminalId = terminal.externalTerminalId,
                sessionId = session?.remoteSessionRef,
                saleId = sale?.remoteSaleId,
                supervisorQuery = credential,
                pin = trimmedPin,
                actionType = actionType,
                reason = reason,
                basketSnapshot = basketSnapshot,
            ),
            idempotencyKey = "supervisor-override-${UUID.randomUUID()}",
        )
        // The attempt is recorded locally whether or not it was approved.
        overrideEventDao.upsertOverride(
            OverrideEventEntity(
                storeId = terminal.storeId,
                terminalId = terminal.terminalId,
                sessionId = null,
                saleId = saleLocalId,
                supervisorUserProfileId = response.supervisorUserProfileId,
                supervisorUsername = response.supervisorUsername,
                supervisorName = response.supervisorName,
                supervisorQuery = credential,
                actionType = actionType,
                approved = response.approved,
                reason = reason,
                basketSnapshot = basketSnapshot,
            ),
        )
        // The event above is saved before returning, so a denied attempt stays recorded, and the
        // caller gets approved = false with the server's message.
        return SupervisorOverrideResult(
            approved = response.approved,
            message = response.message
                ?: if (response.approved) "Supervisor override approved." else "Supervisor approval was not granted.",
            supervisorName = response.supervisorName,
        )
    }

    override suspend fun collectSale(
        localSaleId: String,
        tenderType: PosTenderType,
        amount: BigDecimal,
        note: String?,
        externalReference: String?,
    ): SaleAggregate {
        // Zero and negative amounts throw IllegalArgumentException before anything is read.
        require(amount > BigDecimal.ZERO) { "Collection amount must be greater than zero" }

        // Only WALLET and MOBILE_MONEY need a phone number in externalReference. Spaces,
        // parentheses and hyphens are stripped, and then an optional plus and 7 to 20 digits must
        // remain. Example: "+1 (555) 123-4567" becomes "+15551234567" and passes, while "12-34"
        // leaves four digits and fails.
        if (tenderType.requiresOnlineCustomerPrompt()) {
            val customerContact =
                externalReference.orEmpty().replace(Regex("[\\s()-]"), "")
            require(customerContact.matches(Regex("\\+?[0-9]{7,20}"))) {
                "Enter a valid international or local customer mobile number"
            }
        }

        // checkNotNull turns a missing sale, session or store into an IllegalStateException with
        // the given message.
        val aggregate = checkNotNull(saleDao.getSaleAggregate(localSaleId)) { "Sale not found" }
        val session = checkNotNull(sessionDao.getSession(aggregate.sale.localSessionId)) {
            "Cashier session not found"
        }
        val store = checkNotNull(storeDao.getStore(aggregate.sale.storeId)) {
            "Store configuration is missing"
        }

        // Outstanding is total minus paid, floored at zero. Example: a total of 20.00 with 12.50
        // paid leaves 7.50, so a collection of 8.00 is rejected below and 7.50 or less passes.
        val outstandingBeforePayment =
            normalized((aggregate.sale.totalAmount - aggregate.sale.paidAmount)
                .max(BigDecimal.ZERO))

        require(outstandingBeforePayment > BigDecimal.ZERO) { "Sale is already fully paid" }
        require(normalized(amount) <= outstandingBeforePayment) {
            "Amount exceeds the outstanding balance"
        }
        // Store policy is checked after the amount limits and before provider selection, using the
        // two-decimal amount.
        validateTenderAgainstPolicy(
            storeId = aggregate.sale.storeId,
            aggregate = aggregate,
            tenderType = tenderType,
            amount = normalized(amount),
            outstanding = outstandingBeforePayment,
        )

        // Cash must match the outstanding balance exactly, so a locally recorded cash tender
        // brings paidAmount up to the sale total, which marks the sale PAID.
        require(tenderType != PosTenderType.CASH || normalized(amount) == outstandingBeforePayment) {
            "Cash must settle the full outstanding amount until split-tender reservation support is enabled"
        }

        val remoteTenderType = tenderType.toStandaloneTenderType()

        // Only card-present, wallet and mobile-money tenders get a provider code. The three checks
        // below refuse those types when the store has none enabled, while other types pass with a
        // null code.
        val providerCode = store.providerCodeFor(remoteTenderType)
        check(remoteTenderType != PosTenderType.WALLET || providerCode != null) {
            "No customer-app payment provider is enabled for this store"
        }
        check(remoteTenderType != PosTenderType.MOBILE_MONEY || providerCode != null) {
            "No mobile-money provider is enabled for this store"
        }
        check(remoteTenderType != PosTenderType.CARD_PRESENT || providerCode != null) {
            "No card-present provider is enabled for this store"
        }

        // The tender id is part of the idempotency key. buildTenderBatchMutation and syncTenderJob
        // reuse the same "android-sale-collect:" key when a locally recorded tender is replayed.
        val localTenderId = UUID.randomUUID().toString()
        val cleanNote = note?.trim()?.takeIf { it.isNotBlank() }
        val cleanExternalReference = externalReference?.trim()?.takeIf { it.isNotBlank() }

        val remoteSaleId = aggregate.sale.remoteSaleId
        // A remote collection is attempted only for a sale the server already knows.
        if (remoteSaleId != null && canUseRemoteApi()) {
            val remoteCollection = runCatching {
                requireNotNull(api).collectSale(
                    remoteSaleId,
                    CollectSaleRequest(
                        tenderType = remoteTenderType,
                        amount = normalized(amount),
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
                // The server's sale replaces the local one, but the shift's expected cash is
                // tracked locally. A cash collection is therefore added here, leaving the
                // session's sync state unchanged.
                if (tenderType == PosTenderType.CASH) {
                    sessionDao.upsertSession(
                        session.copy(expectedCash = normalized(session.expectedCash + amount)),
                    )
                }
                return remoteSaleAggregate
            }.onFailure {
                // For prompt-based tenders a failure is final: an IllegalStateException is thrown
                // and nothing is stored. Other tender types fall through and are recorded locally
                // below.
                if (tenderType.requiresOnlineCustomerPrompt()) {
                    throw IllegalStateException(
                        "Customer payment prompt could not be started. Check connectivity and try again; no offline prompt was queued.",
                    )
                }
            }
        } else if (tenderType.requiresOnlineCustomerPrompt()) {
            // A prompt tender on an unsynced sale, or with no client, is refused outright rather
            // than stored as pending.
            throw IllegalStateException(
                "Customer payment prompts require a connection; no offline prompt was queued.",
            )
        }

        // Record the tender locally; it is pushed by the next sync.
        val tenderStatus = if (tenderType == PosTenderType.CASH) "CAPTURED" else "PENDING"
        // Cash is CAPTURED at once with a capture time. Any other type reaching this point stays
        // PENDING until a sync or refresh updates it. The tender reference uses the current
        // milliseconds.
        val tender = TenderEntity(
            localTenderId = localTenderId,
            localSaleId = aggregate.sale.localSaleId,
            tenderReference = "TDR-${System.currentTimeMillis()}",
            tenderType = remoteTenderType.name,
            tenderStatus = tenderStatus,
            amount = normalized(amount),
            currency = aggregate.sale.currency,
            providerCode = providerCode,
            externalReference = cleanExternalReference,
            message = cleanNote,
            capturedAt = if (tenderStatus == "CAPTURED") Instant.now() else null,
            syncState = LocalSyncState.SYNC_PENDING,
        )

        // Only a captured tender raises paidAmount; a pending one leaves the amounts alone and
        // just marks the sale for sync. Example: a total of 20.00 with 0.00 paid and a cash tender
        // of 20.00 gives 20.00 paid and status PAID.
        val updatedSale = if (tenderStatus == "CAPTURED") {
            val newPaidAmount = normalized(aggregate.sale.paidAmount + amount)
            aggregate.sale.copy(
                paidAmount = newPaidAmount,
                saleStatus = when {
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

        // Expected cash grows only for cash. Example: expected 50.00 plus a cash collection of
        // 20.00 becomes 70.00.
        val updatedSession = if (tenderType == PosTenderType.CASH) {
            session.copy(
                expectedCash = normalized(session.expectedCash + amount),
                syncState = LocalSyncState.SYNC_PENDING,
            )
        } else {
            session
        }

        // The receipt is built before the transaction, so a store without a valid time zone makes
        // requireOperatingTimeZone throw and nothing about this tender is written. A sale not yet
        // fully paid keeps its current receipt, which may be null.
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

        database.withTransaction { collectSaleStep(
                tender = tender,
                updatedSale = updatedSale,
                isCash = tenderType == PosTenderType.CASH,
                updatedSession = updatedSession,
                receipt = receipt,
                localSaleId = localSaleId,
                tenderType = tenderType,
                amount = amount,
            ) 
        }
        // The sync is requested after commit, and the sale is re-read so the caller sees the
        // stored tender and receipt.
        scheduleImmediateSync()
        return checkNotNull(saleDao.getSaleAggregate(localSaleId)) { "Updated sale could not be loaded" }
    }

    // Cancels an outstanding wallet payment request on the server and stores the updated sale locally.
    override suspend fun cancelTender(localSaleId: String, localTenderId: String, reason: String): SaleAggregate {
        // Each check below fails before any request is made. Only a WALLET tender that is still
        // PENDING or AUTHORIZED can be cancelled, and only when the sale is synced and the tender
        // already has a server id.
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
        require(canUseRemoteApi()) {
            "Customer payment cancellation requires a connection; the request remains pending."
        }
        // A blank reason is replaced by a default sentence rather than rejected.
        val trimmedReason = reason.trim().ifBlank { "Cancelled by cashier at customer request." }
        // Errors from the server call propagate and leave the local tender as it was. The
        // idempotency key uses the local tender id, so repeating the cancel sends the same key.
        val cancelled = requireNotNull(api).cancelTender(
            remoteSaleId,
            remoteTenderId,
            CancelTenderRequest(trimmedReason),
            "android-sale-cancel-tender:$localTenderId"
        )
        // persistRemoteSale matches the tender by its server id, so the cancelled status
        // overwrites the existing local tender row instead of adding one.
        return persistRemoteSale(cancelled, saleAggregate, saleAggregate.sale.localSessionId)
    }

    override suspend fun refundSale(
        localSaleId: String,
        amount: BigDecimal,
        lines: List<RefundLineRequest>,
        reason: String?,
        returnToStock: Boolean
    ): SaleAggregate {
        val aggregate = saleDao.getSaleAggregate(localSaleId)
            ?: throw IllegalStateException("Sale not found")
        // Two sessions are involved: the one that made the sale, and the one now open on the same
        // terminal. The open one must exist and belong to the sale's store, and the refund is
        // booked against it.
        val originalSession = sessionDao.getSession(aggregate.sale.localSessionId)
            ?: throw IllegalStateException("Cashier session not found")
        val refundSession = sessionDao.getOpenSessionForTerminal(originalSession.terminalId)
            ?: throw IllegalStateException("Open a cashier shift on this terminal before processing a refund")
        require(refundSession.storeId == aggregate.sale.storeId) {
            "The open refund shift must belong to the original sale store"
        }
        // The refundable balance is paid minus already refunded. Example: 50.00 paid and 20.00
        // refunded leave 30.00, so a refund of 30.00 needs no lines, while 10.00 needs at least
        // one.
        val refundable = normalized(aggregate.sale.paidAmount.subtract(aggregate.sale.refundedAmount))
        require(refundable > BigDecimal.ZERO) { "There is no refundable balance on this sale" }
        val refundAmount = normalized(amount)
        require(refundAmount > BigDecimal.ZERO && refundAmount <= refundable) {
            "Refund amount must be within the remaining refundable balance"
        }
        require(refundAmount == refundable || lines.isNotEmpty()) {
            "Choose at least one sale line for a partial refund"
        }
        // A missing or blank reason throws IllegalStateException, as do the unsynced sale and
        // unsynced shift checks below.
        val normalizedReason = reason?.trim()?.ifBlank { null }
            ?: throw IllegalStateException("A refund reason is required")
        val remoteSaleId = aggregate.sale.remoteSaleId
            ?: throw IllegalStateException("Sync the sale before processing its refund")
        val remoteSessionId = refundSession.remoteSessionRef
            ?: throw IllegalStateException("Sync the open cashier shift before processing a refund")
        // Refunds have no offline path, and require throws IllegalArgumentException when there is
        // no client.
        require(canUseRemoteApi()) { "Refunds require an online connection and a manager-authenticated POS session" }
        // Errors from the call propagate, and nothing local changes. The idempotency key includes
        // the amount already refunded, so two equal partial refunds in a row get different keys,
        // because the refunded amount changes in between.
        val remoteSale = requireNotNull(api).refundSale(
            remoteSaleId,
            RefundSaleRequest(
                remoteSessionId,
                refundAmount,
                normalizedReason,
                returnToStock,
                lines
            ),
            "android-sale-refund:$localSaleId:${aggregate.sale.refundedAmount}:$refundAmount"
        )
        // The sale is written under its original shift, while the cash movement below is charged
        // to the refund shift.
        val persistedSale = persistRemoteSale(remoteSale, aggregate, originalSession.localSessionId)
        // Cash refunded before this call is summed over the local cash tenders, read before
        // persistRemoteSale ran; the remote response gives the figure after the refund.
        val previousCashRefunded = aggregate.tenders
            .filter { it.tenderType == "CASH" }
            .sumOfBigDecimal { PriorCashRefundedMapper(it) ?: BigDecimal.ZERO }
        val currentCashRefunded = remoteSale.tenders
            .filter { it.tenderType == PosTenderType.CASH }
            .sumOfBigDecimal(CurrentCashRefundedMapper)
        // Only the increase in cash refunded lowers expected cash, floored at zero. Example: 0.00
        // before and 15.00 after, with 100.00 expected, give 85.00; an increase of 120.00 against
        // 100.00 leaves 0.00.
        val cashRefundDelta = normalized(currentCashRefunded.subtract(previousCashRefunded)
            .max(BigDecimal.ZERO))
        // Cash paid out by this refund lowers the expected cash of the open shift.
        if (cashRefundDelta > BigDecimal.ZERO) {
            sessionDao.upsertSession(
                refundSession.copy(
                    expectedCash = normalized(refundSession.expectedCash
                        .subtract(cashRefundDelta)
                        .max(BigDecimal.ZERO))
                )
            )
        }
        return persistedSale
    }

    override suspend fun getStoreReconciliation(storeId: Long): StoreReconciliationSummary? =
        if (canUseRemoteApi()) {
            // Any failure returns null, as the offline case does, so callers cannot tell an error
            // from no data.
            runCatching { requireNotNull(api).getStoreReconciliation(storeId) }.getOrNull()
        } else {
            null
        }

    override suspend fun syncPendingJobs() {
        // Without a client, queued jobs simply wait.
        if (!canUseRemoteApi()) return
        val now = Instant.now()
        // Jobs left RUNNING by an interrupted run are handed to the DAO with a cutoff ten minutes
        // before now and the current time.
        syncJobDao.recoverStaleRunningJobs(
            now.minusSeconds(10 * 60L),
            now,
            now,
        )
        // Manager decisions are applied first, so a job the server approved for retry is already
        // PENDING when the list below is read.
        applyServerConflictDecisions(now)
        // The order comes from OfflineReplayPolicy's comparator. It matters because a batch
        // mutation can only refer to a shift open or sale create listed earlier.
        val jobs = syncJobDao.listPendingJobs(now).sortedWith(OfflineReplayPolicy.jobComparator)
        // The batch runs before single-job replay and may throw RetryableOfflineReplayException,
        // which ends the run before any single job is tried.
        val completedBatch = submitOfflineSyncBatch(jobs)
        for (job in jobs) {
            // Batch-managed jobs that did not make it into this batch are left for a later run,
            // never replayed singly. One example is a sale whose shift has neither a server id nor
            // an open mutation ahead of it.
            if (job.jobId in completedBatch || isBatchManagedJob(job)) continue
            // Marked RUNNING before the call, so a crash mid-replay leaves a job that the
            // stale-job recovery above can find.
            syncJobDao.upsertJob(job.copy(jobStatus = SyncJobStatus.RUNNING, updatedAt = Instant.now(), lastError = null))
            try {
                processSyncJob(job)
            } catch (failure: Throwable) {
                // Example: a job with retryCount 2 that fails becomes attempt 3. The policy then
                // decides between FAILED with a delayed nextAttemptAt and BLOCKED with none. The
                // stored error message is cut to 500 characters.
                val nextAttempt = job.retryCount + 1
                val disposition = OfflineReplayPolicy.failureDisposition(failure, nextAttempt)
                val failedAt = Instant.now()
                syncJobDao.upsertJob(
                    job.copy(
                        jobStatus = if (disposition == ReplayFailureDisposition.RETRY) {
                            SyncJobStatus.FAILED
                        } else {
                            SyncJobStatus.BLOCKED
                        },
                        retryCount = nextAttempt,
                        nextAttemptAt = if (disposition == ReplayFailureDisposition.RETRY) {
                            failedAt.plusSeconds(OfflineReplayPolicy.retryDelaySeconds(nextAttempt))
                        } else {
                            null
                        },
                        lastError = OfflineReplayPolicy.safeErrorMessage(failure, disposition).take(500),
                        updatedAt = failedAt,
                    ),
                )
                // A retryable failure ends this sync run.
                if (disposition == ReplayFailureDisposition.RETRY) {
                    // The exception names the failing job. A BLOCKED outcome does not throw, so
                    // the loop goes on with the next job.
                    throw RetryableOfflineReplayException(job.jobId)
                }
            }
        }
    }

    private suspend fun applyServerConflictDecisions(now: Instant) {
        // Only the jobs the DAO returns as server-blocked are examined, and with none no request
        // is made.
        val blockedJobs = syncJobDao.listServerBlockedJobs()
        if (blockedJobs.isEmpty()) return
        val binding = terminalDao.getActiveBinding() ?: return
        val terminalId = binding.externalTerminalId ?: return
        // A failed fetch is silently ignored, and the blocked jobs stay as they are until a later
        // run.
        val serverConflicts = runCatching {
            requireNotNull(api).getTerminalSyncConflicts(binding.storeId, terminalId)
        }.getOrElse { return }
        val conflictsById = serverConflicts.associateBy { it.id }
        for (job in blockedJobs) {
            // Jobs without a conflict id, or whose conflict the server no longer lists, are
            // skipped.
            val remoteConflict = conflictsById[job.serverConflictId ?: continue] ?: continue
            val nextJob = when (remoteConflict.status) {
                // Approval puts the job back to PENDING, due now, and clears the conflict id and
                // outcome so a new rejection can record a fresh conflict. The manager's note, cut
                // to 350 characters, is kept in lastError for display.
                OfflineSyncConflictStatus.RETRY_REQUESTED -> job.copy(
                    jobStatus = SyncJobStatus.PENDING,
                    nextAttemptAt = now,
                    serverConflictId = null,
                    serverOutcomeCode = null,
                    updatedAt = now,
                    lastError = remoteConflict.resolutionNote?.take(350)?.let {
                        "Manager approved retry: $it"
                    } ?: "Manager approved this mutation for retry",
                )
                // A discard marks the job COMPLETED without sending it, and the conflict id stays
                // on the row.
                OfflineSyncConflictStatus.DISCARDED -> job.copy(
                    jobStatus = SyncJobStatus.COMPLETED,
                    nextAttemptAt = null,
                    updatedAt = now,
                    lastError = remoteConflict.resolutionNote?.take(350)?.let {
                        "Discarded by manager: $it"
                    } ?: "Discarded by manager",
                )
                OfflineSyncConflictStatus.RESOLVED -> job.copy(
                    jobStatus = SyncJobStatus.COMPLETED,
                    nextAttemptAt = null,
                    updatedAt = now,
                    lastError = "The POS service reports this mutation as resolved",
                )
                // A conflict that is still open leaves the job BLOCKED.
                OfflineSyncConflictStatus.OPEN -> continue
            }
            syncJobDao.upsertJob(nextJob)
        }
    }

    // Prunes jobs that were already applied, sends the rest as one batch to the server and
    // records each returned mutation status. Returns the ids of the jobs that are done.
    private suspend fun submitOfflineSyncBatch(jobs: List<SyncJobEntity>): Set<String> {
        // Without a binding or a server terminal id nothing is batched, and the caller's loop then
        // skips every batch-managed job in this run.
        val binding = terminalDao.getActiveBinding() ?: return emptySet()
        val remoteTerminalId = binding.externalTerminalId ?: return emptySet()
        // Pruned jobs are deleted from the queue and reported as done, so neither the batch nor
        // the single-job loop sends them again.
        val locallyCompletedIds = pruneAlreadyAppliedBatchJobs(jobs)
        val candidates = buildOfflineBatchCandidates(
            jobs.filterNot { it.jobId in locallyCompletedIds },
            binding,
        )
        // When nothing is batchable, only the pruned ids are returned and no request is made.
        if (candidates.isEmpty()) return locallyCompletedIds

        // A new batch id is made per call. It is also the tail of the idempotency key, and the
        // response must echo it.
        val batchId = UUID.randomUUID().toString()
        val startedAt = Instant.now()
        // Every candidate is marked RUNNING, with no next attempt, before the request, so the
        // stale-job recovery can reset them if the process dies mid-batch.
        candidates.forEach { candidate ->
            syncJobDao.upsertJob(
                candidate.job.copy(
                    jobStatus = SyncJobStatus.RUNNING,
                    nextAttemptAt = null,
                    lastError = null,
                    updatedAt = startedAt,
                ),
            )
        }

        // A transport failure is charged to every candidate. If any will retry, the run stops with
        // RetryableOfflineReplayException. If all are now BLOCKED, their ids are returned as done
        // so the single-job loop does not try them.
        val response = try {
            requireNotNull(api).submitOfflineSyncBatch(
                OfflineSyncBatchRequest(batchId, remoteTerminalId, candidates.map { it.mutation }),
                "android-sync-batch:$batchId",
            )
        } catch (failure: Throwable) {
            var retryScheduled = false
            candidates.forEach { candidate ->
                retryScheduled = markBatchFailure(candidate.job, failure) || retryScheduled
            }
            if (retryScheduled) {
                throw RetryableOfflineReplayException(candidates.first().job.jobId)
            }
            return candidates.mapTo(locallyCompletedIds.toMutableSet()) { it.job.jobId }
        }

        // The response must belong to this batch and terminal, with exactly one result per
        // submitted job. Example: three candidates answered with four results, one id repeated,
        // give matching key sets but 3 entries against 4 results, so the response is rejected.
        val expectedIds = candidates.map { it.job.jobId }.toSet()
        val resultsById = response.results.associateBy { it.clientMutationId }
        if (
            response.batchId != batchId ||
            response.terminalId != remoteTerminalId ||
            resultsById.keys != expectedIds ||
            resultsById.size != response.results.size
        ) {
            // An ApiException with status 502 is passed to markBatchFailure so the replay policy
            // classifies the mismatch like a server error. The run stops whatever the policy
            // decides.
            val protocolFailure = ApiException(
                502,
                "Offline batch response did not match the submitted mutations",
            )
            candidates.forEach { candidate ->
                markBatchFailure(candidate.job, protocolFailure)
            }
            throw RetryableOfflineReplayException(candidates.first().job.jobId)
        }

        var retryScheduled = false
        candidates.forEach { candidate ->
            val result = requireNotNull(resultsById[candidate.job.jobId])
            // Results are handled one at a time. A failure while handling one job is recorded on
            // that job without stopping the others, and the run is interrupted only after every
            // result is processed.
            when (result.status) {
                OfflineSyncMutationStatus.ACCEPTED,
                OfflineSyncMutationStatus.ALREADY_APPLIED -> {
                    // Accepted and already-applied results are written back the same way. If
                    // writing fails, for example because the data payload is missing, the job goes
                    // through markBatchFailure instead.
                    runCatching { persistAcceptedBatchMutation(candidate.job, result) }
                        .exceptionOrNull()
                        ?.let { persistenceFailure ->
                            retryScheduled = markBatchFailure(candidate.job, persistenceFailure) || retryScheduled
                        }
                }

                // A temporary server-side failure uses the same attempt counting as a local one.
                // Example: with retryCount 1, attemptNumber is 2, and the job becomes FAILED with
                // a delay when 2 is below MAX_ATTEMPTS, BLOCKED otherwise. The outcome code is
                // shown cut to 80 characters.
                OfflineSyncMutationStatus.RETRYABLE -> {
                    val attemptNumber = candidate.job.retryCount + 1
                    val failedAt = Instant.now()
                    val canRetry = attemptNumber < OfflineReplayPolicy.MAX_ATTEMPTS
                    syncJobDao.upsertJob(
                        candidate.job.copy(
                            jobStatus = if (canRetry) SyncJobStatus.FAILED else SyncJobStatus.BLOCKED,
                            retryCount = attemptNumber,
                            nextAttemptAt = if (canRetry) {
                                failedAt.plusSeconds(OfflineReplayPolicy.retryDelaySeconds(attemptNumber))
                            } else {
                                null
                            },
                            lastError = if (canRetry) {
                                "Offline replay temporarily unavailable (${result.outcomeCode.take(80)})"
                            } else {
                                "Offline replay stopped after repeated temporary failures (${result.outcomeCode.take(80)})"
                            },
                            serverOutcomeCode = result.outcomeCode,
                            updatedAt = failedAt,
                        ),
                    )
                    retryScheduled = canRetry || retryScheduled
                }

                // A rejection is BLOCKED with the server's conflict id, which
                // applyServerConflictDecisions later uses to pick up a manager's decision.
                OfflineSyncMutationStatus.REJECTED -> {
                    syncJobDao.upsertJob(
                        candidate.job.copy(
                            jobStatus = SyncJobStatus.BLOCKED,
                            retryCount = candidate.job.retryCount + 1,
                            nextAttemptAt = null,
                            lastError = "Server review required (${result.outcomeCode.take(80)})",
                            serverConflictId = result.conflictId,
                            serverOutcomeCode = result.outcomeCode,
                            updatedAt = Instant.now(),
                        ),
                    )
                }

                else -> Unit
            }
        }
        // Thrown only after every result is stored, so accepted mutations are kept even when
        // another in the same batch must be retried.
        if (retryScheduled) {
            throw RetryableOfflineReplayException(candidates.first().job.jobId)
        }
        // Reports every submitted job, retried and blocked ones included, plus the pruned ids, so
        // the caller skips all of them.
        return expectedIds + locallyCompletedIds
    }

    private suspend fun pruneAlreadyAppliedBatchJobs(jobs: List<SyncJobEntity>): Set<String> {
        // A linked set keeps the pruned ids in queue order.
        val completedJobIds = linkedSetOf<String>()
        jobs.forEach { job ->
            val alreadyApplied = when {
                // A shift or sale upsert counts as applied when its row already has a server id,
                // because another path has already synced that row.
                job.entityType == SyncEntityType.SESSION && job.actionType == SyncActionType.UPSERT ->
                    sessionDao.getSession(job.entityLocalId)?.remoteSessionRef != null
                job.entityType == SyncEntityType.SALE && job.actionType == SyncActionType.UPSERT ->
                    saleDao.getSaleAggregate(job.entityLocalId)?.sale?.remoteSaleId != null
                else -> false
            }
            if (!alreadyApplied) return@forEach
            syncJobDao.deleteJob(job.jobId)
            completedJobIds += job.jobId
        }
        return completedJobIds
    }

    /**
     * Decides which jobs the single-job loop skips. Cash collections are batched, and other
     * collections are replayed singly. A tender row that no longer exists is not CASH, so its job
     * goes to syncTenderJob, which deletes it.
     */
    private suspend fun isBatchManagedJob(job: SyncJobEntity): Boolean =
        when (job.entityType) {
            SyncEntityType.SESSION -> job.actionType == SyncActionType.UPSERT || job.actionType == SyncActionType.CLOSE_SESSION
            SyncEntityType.SALE -> job.actionType == SyncActionType.UPSERT
            SyncEntityType.TENDER -> when (job.actionType) {
                SyncActionType.COLLECT -> saleDao.getTender(job.entityLocalId)?.tenderType == "CASH"
                SyncActionType.REFUND -> true
                else -> false
            }
            // Terminal and receipt jobs are always handled singly.
            SyncEntityType.TERMINAL, SyncEntityType.RECEIPT -> false
        }

    private suspend fun buildOfflineBatchCandidates(
        jobs: List<SyncJobEntity>,
        binding: TerminalBindingEntity,
    ): List<OfflineBatchCandidate> {
        // The two maps record, by local session or sale id, the job id of a shift open or sale
        // create already in this batch. Later mutations refer to it as sessionMutationId or
        // saleMutationId.
        val candidates = mutableListOf<OfflineBatchCandidate>()
        val openSessionBatchJobIds = mutableMapOf<String, String>()
        val createSaleBatchJobIds = mutableMapOf<String, String>()

        for (job in jobs) {
            // A single offline batch holds at most 50 mutations.
            if (candidates.size >= MAXIMUM_OFFLINE_BATCH_SIZE) break
            // A null mutation means the job is not ready for this batch, and it is skipped without
            // counting toward the size limit.
            val mutation = when (job.entityType) {
                SyncEntityType.SESSION -> buildSessionBatchMutation(job, binding, openSessionBatchJobIds)
                SyncEntityType.SALE -> buildSaleBatchMutation(job, openSessionBatchJobIds)
                SyncEntityType.TENDER -> buildTenderBatchMutation(job, openSessionBatchJobIds, createSaleBatchJobIds)
                SyncEntityType.TERMINAL, SyncEntityType.RECEIPT -> null
            } ?: continue

            candidates += OfflineBatchCandidate(job, mutation)
            when (mutation.operation) {
                // Recorded only after the mutation is accepted as a candidate. Example: shift open
                // job J1 for session S maps S to J1, and a later sale in S without a server
                // session id is sent with sessionMutationId J1.
                OfflineSyncOperation.SHIFT_OPEN -> openSessionBatchJobIds[job.entityLocalId] = job.jobId
                OfflineSyncOperation.SALE_CREATE -> createSaleBatchJobIds[job.entityLocalId] = job.jobId
                else -> Unit
            }
        }
        return candidates
    }

    private suspend fun buildSessionBatchMutation(
        job: SyncJobEntity,
        terminal: TerminalBindingEntity,
        openSessionMutationIds: Map<String, String>,
    ): OfflineSyncMutation? {
        // A missing session, or one from another terminal, yields no mutation. Because session
        // jobs are batch-managed, such a job remains in the queue untouched.
        val session = sessionDao.getSession(job.entityLocalId) ?: return null
        if (session.terminalId != terminal.terminalId) return null
        return when (job.actionType) {
            SyncActionType.UPSERT -> {
                // A shift already open on the server is not opened again; pruning removes such
                // jobs before this point.
                if (session.remoteSessionRef != null) return null
                OfflineSyncMutation(
                    clientMutationId = job.jobId,
                    operation = OfflineSyncOperation.SHIFT_OPEN,
                    idempotencyKey = "android-shift-open:${session.localSessionId}",
                    payload = buildJsonObject {
                        // Amounts are sent as plain two-decimal strings; an opening float of 50 is
                        // sent as "50.00". The currency falls back to the store's and becomes an
                        // empty string when the store row is gone.
                        put("openingFloat", normalized(session.openingFloat).toPlainString())
                        put(
                            "currency",
                            session.currency.ifBlank {
                                storeDao.getStore(session.storeId)?.requireOperatingCurrency().orEmpty()
                            },
                        )
                    },
                )
            }
            // A close needs the shift's server id or an open mutation earlier in this batch, and
            // without either it waits. A missing closing cash amount is sent as "0.00".
            SyncActionType.CLOSE_SESSION -> {
                val remoteSessionId = session.remoteSessionRef
                val openMutationId = openSessionMutationIds[session.localSessionId]
                if (remoteSessionId == null && openMutationId == null) return null
                OfflineSyncMutation(
                    clientMutationId = job.jobId,
                    operation = OfflineSyncOperation.SHIFT_CLOSE,
                    idempotencyKey = "android-shift-close:${session.localSessionId}",
                    payload = buildJsonObject {
                        if (remoteSessionId != null) put("sessionId", remoteSessionId)
                        else put("sessionMutationId", requireNotNull(openMutationId))
                        put("closingCashAmount", normalized(session.closingCash ?: BigDecimal.ZERO).toPlainString())
                    },
                )
            }
            else -> null
        }
    }

    private suspend fun buildSaleBatchMutation(
        job: SyncJobEntity,
        openSessionMutationIds: Map<String, String>,
    ): OfflineSyncMutation? {
        // Only sale upserts are batched, and only while the sale has no server id.
        if (job.actionType != SyncActionType.UPSERT) return null
        val aggregate = saleDao.getSaleAggregate(job.entityLocalId) ?: return null
        if (aggregate.sale.remoteSaleId != null) return null
        val session = sessionDao.getSession(aggregate.sale.localSessionId) ?: return null
        val remoteSessionId = session.remoteSessionRef
        val openMutationId = openSessionMutationIds[session.localSessionId]
        // Like a shift close, a sale needs its shift's server id or that shift's open mutation
        // earlier in the batch.
        if (remoteSessionId == null && openMutationId == null) return null
        // Lines without a catalogue item cannot be sent to the server yet.
        if (aggregate.lines.any { it.itemId == null }) return null
        // A sale without a reference is not sent and stays queued.
        val reference = aggregate.sale.saleReference ?: return null
        return OfflineSyncMutation(
            clientMutationId = job.jobId,
            operation = OfflineSyncOperation.SALE_CREATE,
            idempotencyKey = "android-sale-create:${aggregate.sale.localSaleId}",
            payload = buildJsonObject {
                if (remoteSessionId != null) put("sessionId", remoteSessionId)
                else put("sessionMutationId", requireNotNull(openMutationId))
                put("saleReference", reference)
                aggregate.sale.customerRef?.let { put("customerReference", it) }
                put("currency", aggregate.sale.currency)
                // Each line goes out as item id, four-decimal quantity, two-decimal unit price and
                // the override flag, with no tax or discount. Example: quantity 1.5 is sent as
                // "1.5000".
                put("lines", buildJsonArray {
                    aggregate.lines.sortedWith(BatchLineNumberComparator()).forEach { line ->
                        add(buildJsonObject {
                            put("itemId", requireNotNull(line.itemId))
                            put("quantity", normalized(line.quantity, 4).toPlainString())
                            put("unitPrice", normalized(line.unitPrice).toPlainString())
                            put("manualPriceOverride", line.manualPriceOverride)
                        })
                    }
                })
                // The optional customer reference and note are left out of the payload when null.
                aggregate.sale.note?.let { put("note", it) }
            },
        )
    }

    // Builds the sync mutation for a tender job: a sale refund or a cash collect.
    private suspend fun buildTenderBatchMutation(
        job: SyncJobEntity,
        openSessionMutations: Map<String, String>,
        createSaleMutations: Map<String, String>,
    ): OfflineSyncMutation? {
        // A tender or sale that no longer exists yields no mutation.
        val tender = saleDao.getTender(job.entityLocalId) ?: return null
        val aggregate = saleDao.getSaleAggregate(tender.localSaleId) ?: return null
        return when (job.actionType) {
            SyncActionType.REFUND -> {
                // A refund needs the sale's server id and a shift open on the sale's original
                // terminal. The shift used is the one open at replay time, which may differ from
                // the one open when the refund was queued.
                val saleId = aggregate.sale.remoteSaleId ?: return null
                val originalSession = sessionDao.getSession(aggregate.sale.localSessionId) ?: return null
                val session = sessionDao.getOpenSessionForTerminal(originalSession.terminalId) ?: return null
                // The amount is read from the job payload text when it holds a quoted value.
                // Example: a payload containing "amount":"12.50" gives 12.50, while "amount":12.5
                // or no amount falls back to the tender amount.
                val amount = REFUND_AMOUNT_REGEX.find(job.payloadJson)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.toBigDecimalOrNull()
                    ?.let { normalized(it) }
                    ?: normalized(tender.amount)
                val sessionId = session.remoteSessionRef
                val sessionMutationId = openSessionMutations[session.localSessionId]
                if (sessionId == null && sessionMutationId == null) return null
                OfflineSyncMutation(
                    clientMutationId = job.jobId,
                    operation = OfflineSyncOperation.SALE_REFUND,
                    idempotencyKey = "android-sale-refund:${aggregate.sale.localSaleId}",
                    payload = buildJsonObject {
                        put("saleId", saleId)
                        if (sessionId != null) {
                            put("sessionId", sessionId)
                        } else {
                            put("sessionMutationId", requireNotNull(sessionMutationId))
                        }
                        put("amount", amount.toPlainString())
                        // The tender's note is the reason, with a fixed default text.
                        // returnToStock is true only when the payload contains exactly
                        // "returnToStock":true, with no spaces.
                        put("reason", tender.message?.takeIf { it.isNotBlank() } ?: "Customer return")
                        put("returnToStock", job.payloadJson.contains("\"returnToStock\":true"))
                    },
                )
            }
            SyncActionType.COLLECT -> {
                // Only cash collections are batched. The sale is referenced by its server id or by
                // a sale-create mutation earlier in the batch.
                if (tender.tenderType != "CASH") return null
                val saleId = aggregate.sale.remoteSaleId
                val saleMutationId = createSaleMutations[aggregate.sale.localSaleId]
                if (saleId == null && saleMutationId == null) return null
                OfflineSyncMutation(
                    clientMutationId = job.jobId,
                    operation = OfflineSyncOperation.CASH_COLLECT,
                    idempotencyKey = "android-sale-collect:${tender.localTenderId}",
                    payload = buildJsonObject {
                        if (saleId != null) {
                            put("saleId", saleId)
                        } else {
                            put("saleMutationId", requireNotNull(saleMutationId))
                        }
                        put("amount", normalized(tender.amount).toPlainString())
                        tender.externalReference?.let { put("externalReference", it) }
                        tender.message?.let { put("note", it) }
                    },
                )
            }
            else -> null
        }
    }

    companion object {
        /**
         * Captures the characters between the quotes after "amount":, so an unquoted number never
         * matches.
         */
        private val REFUND_AMOUNT_REGEX = "\"amount\":\"([^\"]+)\"".toRegex()
    }

    // Applies the server's authoritative result for an accepted offline mutation to the
    // local records. Jobs whose local record no longer exists are simply dropped.
    private suspend fun persistAcceptedBatchMutation(
        job: SyncJobEntity,
        result: OfflineSyncMutationResult
    ) {
        // An accepted result without data throws, and the batch caller records that as a failure
        // of this job.
        val data = result.data
            ?: error("Accepted offline mutation did not include its authoritative result")
        when (result.operation) {
            OfflineSyncOperation.SHIFT_OPEN,
            OfflineSyncOperation.SHIFT_CLOSE -> {
                // When the local row is gone the job is simply deleted; each operation below does
                // the same.
                val session = sessionDao.getSession(job.entityLocalId)
                if (session == null) {
                    syncJobDao.deleteJob(job.jobId)
                    return
                }
                // A missing terminal binding throws and is recorded as a batch failure.
                val binding = terminalDao.getTerminal(
                    session.terminalId
                ) ?: error("The enrolled terminal binding is missing")
                // Decoded with localJson, so unknown fields in the server's data are ignored.
                val remote = localJson.decodeFromJsonElement(CashierSessionSummary.serializer(), data)
                // The session rewrite and job status commit together or not at all. Shift jobs are
                // marked succeeded here, while sale jobs below are deleted.
                database.withTransaction {
                    // The server's copy is written over the local session row.
                    sessionDao.upsertSession(
                        remote.toEntity(binding.terminalId, session.storeId, session.cashierId, session.cashierName, session.localSessionId)
                    )
                    syncJobDao.upsertJob(job.copy(jobStatus = SyncJobStatus.COMPLETED, updatedAt = Instant.now()))
                }
            }

            OfflineSyncOperation.SALE_CREATE -> {
                val aggregate = saleDao.getSaleAggregate(job.entityLocalId)
                if (aggregate == null) {
                    syncJobDao.deleteJob(job.jobId)
                    return
                }
                // The job is deleted in a separate step after persistRemoteSale's own transaction
                // has committed.
                val remote = localJson.decodeFromJsonElement(SaleSummary.serializer(), data)
                persistRemoteSale(remote, aggregate, aggregate.sale.localSessionId)
                syncJobDao.deleteJob(job.jobId)
            }

            OfflineSyncOperation.CASH_COLLECT -> {
                val tender = saleDao.getTender(job.entityLocalId)
                if (tender == null) {
                    syncJobDao.deleteJob(job.jobId)
                    return
                }
                // The server's id for this tender goes on the local row first, so the sale's
                // tenders stored below replace that row instead of adding a second copy.
                result.resourceId?.let { saleDao.upsertTender(tender.copy(remoteTenderRef = it)) }
                // Once the tender exists, a missing sale is an error rather than a silent
                // deletion.
                val aggregate = saleDao.getSaleAggregate(tender.localSaleId)
                    ?: error("Sale is missing")
                val collection = localJson.decodeFromJsonElement(SaleCollectionSummary.serializer(), data)
                persistRemoteSale(collection.sale, aggregate, aggregate.sale.localSessionId)
                syncJobDao.deleteJob(job.jobId)
            }

            // Refund results are written back the same way as sale creates.
            OfflineSyncOperation.SALE_REFUND -> {
                val tender = saleDao.getTender(job.entityLocalId)
                if (tender == null) {
                    syncJobDao.deleteJob(job.jobId)
                    return
                }
                val aggregate = saleDao.getSaleAggregate(tender.localSaleId)
                    ?: error("Sale is missing")
                val remote = localJson.decodeFromJsonElement(SaleSummary.serializer(), data)
                persistRemoteSale(remote, aggregate, aggregate.sale.localSessionId)
                syncJobDao.deleteJob(job.jobId)
            }

            else -> Unit
        }
    }

    // Records the failed attempt; returns true when the job is scheduled for another retry.
    private suspend fun markBatchFailure(job: SyncJobEntity, failure: Throwable): Boolean {
        // Example: retryCount 0 becomes attempt 1. A RETRY disposition sets FAILED with
        // nextAttemptAt at now plus the policy delay for attempt 1; any other disposition sets
        // BLOCKED with no next attempt.
        val nextAttempt = job.retryCount + 1
        val disposition = OfflineReplayPolicy.failureDisposition(failure, nextAttempt)
        val now = Instant.now()
        val willRetry = disposition == ReplayFailureDisposition.RETRY
        val status = if (willRetry) SyncJobStatus.FAILED else SyncJobStatus.BLOCKED
        val nextAttemptAt = if (willRetry) {
            now.plusSeconds(OfflineReplayPolicy.retryDelaySeconds(nextAttempt))
        } else {
            null
        }
        syncJobDao.upsertJob(
            job.copy(
                jobStatus = status,
                retryCount = nextAttempt,
                nextAttemptAt = nextAttemptAt,
                lastError = OfflineReplayPolicy.safeErrorMessage(failure, disposition).take(500),
                updatedAt = now
            )
        )
        // Callers OR these results to decide whether to throw RetryableOfflineReplayException once
        // every candidate is marked.
        return willRetry
    }

    override suspend fun refreshPendingElectronicSales() {
        // Pending electronic payments and pending provider refunds are polled together, and a sale
        // in both lists is fetched once.
        if (!canUseRemoteApi()) return
        val pendingSales = (saleDao.getPendingElectronicSales() +
            saleDao.getPendingProviderRefundSales()).distinctBy { it.sale.localSaleId }
        pendingSales.forEach { aggregate ->
            val remoteSaleId = aggregate.sale.remoteSaleId ?: return@forEach
            // Sales without a server id are skipped, and a getSale failure is not caught, so it
            // stops the remaining sales.
            val remoteSale = requireNotNull(api).getSale(remoteSaleId)
            // Detect remote refunds that we didn't previously know about
            val knownRemoteRefundIds = aggregate.refunds
                .filter { it.status == "COMPLETED" }
                .map { it.remoteRefundId }
                .toSet()
            // The known refund ids were read before this write, because persistRemoteSale stores
            // the server's refunds over the local ones.
            persistRemoteSale(remoteSale, aggregate, aggregate.sale.localSessionId)

            // Only refunds that are completed, have a cash part and were not completed locally
            // before lower expected cash. The session is the local one matching the refund's
            // server session id; an unknown session is skipped. Example: expected 40.00 and a cash
            // refund of 55.00 leave 0.00.
            remoteSale.refunds
                .filter { it.status == "COMPLETED" && it.id !in knownRemoteRefundIds && it.cashAmount > BigDecimal.ZERO }
                .forEach { refund ->
                    val session = sessionDao.getSessionByRemoteRef(refund.sessionId) ?: return@forEach
                    sessionDao.upsertSession(
                        session.copy(
                            expectedCash = session.expectedCash
                                .subtract(refund.cashAmount)
                                .max(BigDecimal.ZERO)
                                .let { normalized(it) }
                        )
                    )
                }
        }
    }

    private suspend fun processSyncJob(job: SyncJobEntity) {
        // Dispatches a single job; receipt jobs are dropped without contacting the server.
        when (job.entityType) {
            SyncEntityType.SESSION -> syncSessionJob(job)
            SyncEntityType.SALE -> syncSaleJob(job)
            SyncEntityType.TENDER -> syncTenderJob(job)
            SyncEntityType.TERMINAL -> syncTerminalJob()
            SyncEntityType.RECEIPT -> syncJobDao.deleteJob(job.jobId)
            else -> Unit
        }
    }

    private fun syncTerminalJob(): Nothing {
        // Always throws, so terminal jobs pass through the failure handling in syncPendingJobs and
        // are never completed here.
        throw ApiException(
            410,
            "Legacy terminal registration is disabled. Enroll this device with a one-time activation code."
        )
    }

    // Pushes a queued cashier-session job to the remote service and saves the outcome in a transaction.
    private suspend fun syncSessionJob(job: SyncJobEntity) {
        // A job whose session row is gone is deleted, and nothing is sent.
        val local = sessionDao.getSession(job.entityLocalId) ?: run {
            syncJobDao.deleteJob(job.jobId); return
        }
        val terminal = terminalDao.getTerminal(local.terminalId)
            ?: throw IllegalStateException("Terminal ${local.terminalId} is missing")
        // A terminal still pending registration cannot sync shifts, and syncTerminalJob throws the
        // 410 error.
        if (terminal.status == "PENDING_REGISTRATION") {
            // Returns Nothing: this call never completes normally
            syncTerminalJob()
        }
        // The binding is read again by id, then by code, and the earlier copy is used last.
        val refreshedTerminal = terminalDao.getTerminal(local.terminalId)
            ?: terminalDao.getTerminalByCode(terminal.terminalCode) ?: terminal
        // A shift the server already has is reused as is. Otherwise it is opened with the same
        // idempotency key as openSession, using the local float and currency, and the store
        // currency is required when the shift has none.
        val remote = if (local.remoteSessionRef != null) {
            local
        } else {
            val externalTerminalId = checkNotNull(refreshedTerminal.externalTerminalId) {
                "Terminal must be activated before its shift can be synchronized"
            }
            requireNotNull(api)
            api.openSession(
                request = OpenSessionRequest(externalTerminalId, local.openingFloat, local.currency.ifBlank {
                    storeDao.getStore(local.storeId)?.requireOperatingCurrency()
                        ?: throw IllegalStateException("Store configuration is missing")
                }),
                idempotencyKey = "android-shift-open:${local.localSessionId}"
            ).toEntity(refreshedTerminal.terminalId, local.storeId, local.cashierId, local.cashierName, local.localSessionId)
        }
        // For a close job the shift is closed remotely with the local closing cash, zero when
        // missing. Otherwise the opened shift is marked SYNCED.
        val closed = if (job.actionType == SyncActionType.CLOSE_SESSION) {
            requireNotNull(api)
            val ref = checkNotNull(remote.remoteSessionRef) { "Remote session reference is required to close session" }
            api.closeSession(ref, CloseSessionRequest(local.closingCash ?: BigDecimal.ZERO), "android-shift-close:${local.localSessionId}")
                .toEntity(refreshedTerminal.terminalId, local.storeId, local.cashierId, local.cashierName, local.localSessionId)
        } else remote.copy(syncState = LocalSyncState.SYNCED)
        database.withTransaction {
            runSyncSessionJob(closed, job)
        }
    }

    // Syncing a queued sale job: loads the sale and its session, syncs the session first when needed,
    // creates the remote sale, then stores the result and removes the job.
    private suspend fun syncSaleJob(job: SyncJobEntity) {
        // Reached for sale jobs the batch does not manage, and from syncTenderJob when a tender's
        // sale must be created first.
        val aggregate = saleDao.getSaleAggregate(job.entityLocalId) ?: run {
            syncJobDao.deleteJob(job.jobId)
            return
        }
        var session = sessionDao.getSession(aggregate.sale.localSessionId)
            ?: error("Session ${aggregate.sale.localSessionId} is missing")
        // An unsynced shift is opened first through syncSessionJob with an UPSERT job built here,
        // and the session is then re-read to pick up its server id.
        if (session.remoteSessionRef == null) {
            syncSessionJob(SyncJobEntity(entityType = SyncEntityType.SESSION, entityLocalId = session.localSessionId, actionType = SyncActionType.UPSERT, payloadJson = "{}"))
            session = sessionDao.getSession(session.localSessionId) ?: session
        }
        // Checked after the shift sync, so for a sale already created remotely only its job is
        // deleted.
        if (aggregate.sale.remoteSaleId != null) {
            syncJobDao.deleteJob(job.jobId)
            return
        }
        val remoteApi = requireNotNull(api)
        // Lines are sent in line-number order. A line without an item id, or a missing reference
        // or shift id, throws, and the caller's retry policy handles it.
        val response = remoteApi.createSale(
            request = CreateSaleRequest(
                sessionId = session.remoteSessionRef
                    ?: error("Remote session reference is required before syncing a sale"),
                saleReference = aggregate.sale.saleReference
                    ?: error("Sale reference is required before syncing a sale"),
                customerReference = aggregate.sale.customerRef,
                currency = aggregate.sale.currency,
                lines = aggregate.lines.sortedWith(SaleLineNumberComparator).map { line ->
                    CreateSaleLineRequest(
                        itemId = line.itemId
                            ?: error("Catalog item id is required before syncing a sale"),
                        quantity = line.quantity,
                        unitPrice = line.unitPrice,
                        manualPriceOverride = line.manualPriceOverride,
                    )
                },
                note = aggregate.sale.note,
            ),
            idempotencyKey = "android-sale-create:${aggregate.sale.localSaleId}",
        )
        // The job is deleted only after the server's sale is stored, so a failure in between
        // leaves the job to be replayed with the same idempotency key.
        persistRemoteSale(response, aggregate, session.localSessionId)
        syncJobDao.deleteJob(job.jobId)
    }

    // Replays a queued tender job: collects or refunds the payment on the server,
    // stores the returned sale locally and then removes the job.
    private suspend fun syncTenderJob(job: SyncJobEntity) {
        // A missing tender or sale deletes the job without contacting the server.
        val tender = saleDao.getTender(job.entityLocalId) ?: run {
            syncJobDao.deleteJob(job.jobId)
            return
        }
        var aggregate = saleDao.getSaleAggregate(tender.localSaleId) ?: run {
            syncJobDao.deleteJob(job.jobId)
            return
        }
        // An unsynced sale is created first through syncSaleJob and then re-read for its server
        // id.
        if (aggregate.sale.remoteSaleId == null) {
            syncSaleJob(
                SyncJobEntity(
                    entityType = SyncEntityType.SALE,
                    entityLocalId = aggregate.sale.localSaleId,
                    actionType = SyncActionType.UPSERT,
                    payloadJson = "{}",
                ),
            )
            aggregate = saleDao.getSaleAggregate(aggregate.sale.localSaleId) ?: aggregate
        }
        val remoteSaleId = aggregate.sale.remoteSaleId ?: error("Remote sale id is required before syncing tenders")
        val session = sessionDao.getSession(aggregate.sale.localSessionId) ?: error("Cashier session not found")
        when (job.actionType) {
            SyncActionType.COLLECT -> {
                // The stored tender is replayed with its original type, amount, reference and
                // provider, under the same idempotency key used when it was recorded.
                val remote = requireNotNull(api).collectSale(
                    saleId = remoteSaleId,
                    request = CollectSaleRequest(
                        tenderType = PosTenderType.fromStoredValue(tender.tenderType),
                        amount = tender.amount,
                        externalReference = tender.externalReference,
                        note = tender.message,
                        providerCode = tender.providerCode,
                    ),
                    idempotencyKey = "android-sale-collect:${tender.localTenderId}",
                )
                persistRemoteSale(remote.sale, aggregate, session.localSessionId)
            }

            SyncActionType.REFUND -> {
                // Parses the queued amount as buildTenderBatchMutation does, falling back to the
                // tender amount. The refund is booked against the shift now open on the sale's
                // terminal.
                val refundAmount = REFUND_AMOUNT_REGEX
                    .find(job.payloadJson)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.toBigDecimalOrNull()
                    ?.let { normalized(it) }
                    ?: tender.amount
                val refundSession = sessionDao.getOpenSessionForTerminal(session.terminalId)
                    ?: error("Open a cashier shift before replaying the queued refund")
                val remoteRefundSessionId = refundSession.remoteSessionRef
                    ?: error("Remote refund shift is required before replaying the queued refund")
                val remoteSale = requireNotNull(api).refundSale(
                    saleId = remoteSaleId,
                    request = RefundSaleRequest(
                        sessionId = remoteRefundSessionId,
                        amount = refundAmount,
                        reason = tender.message?.takeIf { it.isNotBlank() } ?: "Customer return",
                        returnToStock = job.payloadJson.contains("\"returnToStock\":true"),
                    ),
                    idempotencyKey = "android-sale-refund:${aggregate.sale.localSaleId}",
                )
                persistRemoteSale(remoteSale, aggregate, session.localSessionId)
            }

            else -> Unit
        }
        // Runs for every action type, so a job whose action this method does not handle is dropped
        // too.
        syncJobDao.deleteJob(job.jobId)
    }

    private suspend fun persistBootstrap(bootstrap: BootstrapSummary) {
        // A missing or unparseable generation time falls back to now and becomes lastSyncedAt on
        // every store.
        val generatedAt = bootstrap.generatedAt.toInstantOrNull() ?: Instant.now()
        // Everything below commits or rolls back together, so a failed refresh leaves the previous
        // stores and bindings in place.
        database.withTransaction {
            // Read before any rows change, so the check at the end compares the old binding with
            // the new bootstrap.
            val activeBindingBeforeRefresh = terminalDao.getActiveBinding()
            // All stores are deleted and rewritten, so a store without an id is skipped and
            // disappears.
            storeDao.deleteAllStores()
            storeDao.upsertStores(
                bootstrap.stores.mapNotNull { store ->
                    val storeId = store.id ?: return@mapNotNull null
                    val profile = store.operatingProfile
                    // The arguments are positional, so their order must match StoreConfigEntity's
                    // constructor. The organization falls back to the constructor's id and then to
                    // 0. The cancel flag is true only when the preferred customer-app provider
                    // lists CANCEL_PENDING_PAYMENT.
                    StoreConfigEntity(
                        storeId,
                        bootstrap.organizationId ?: organizationId ?: 0L,
                        store.storeName,
                        store.storeCode ?: "STORE-$storeId",
                        store.storeAlias ?: "",
                        store.city,
                        store.region,
                        profile.configured,
                        profile.version,
                        profile.countryCode,
                        profile.currencyCode,
                        profile.localeTag,
                        profile.timeZone,
                        profile.fiscalizationMode?.name,
                        profile.preferredProviderCode(ProviderCapability.CUSTOMER_APP_PAYMENT),
                        profile.preferredProvider(ProviderCapability.CUSTOMER_APP_PAYMENT)
                            ?.supportedOperations
                            ?.contains(ProviderOperation.CANCEL_PENDING_PAYMENT) == true,
                        profile.preferredProviderCode(ProviderCapability.MOBILE_MONEY),
                        profile.preferredProviderCode(ProviderCapability.CARD_PRESENT),
                        profile.preferredProviderCode(ProviderCapability.FISCALIZATION),
                        profile.preferredProviderCode(ProviderCapability.RECEIPT_DELIVERY),
                        generatedAt
                    )
                }
            )
            // Terminals are written after their stores, in the same transaction.
            bootstrap.stores.forEach { store ->
                persistBootstrapTerminals(store)
            }
            // Drop the previous binding when the refreshed bootstrap no longer knows it.
            if (activeBindingBeforeRefresh != null &&
                !bootstrap.recognizesActiveBinding(activeBindingBeforeRefresh)
            ) {
                // Deactivation happens inside the transaction, so the store rewrite and the
                // binding state change together.
                terminalDao.deactivateAll()
            }
        }
    }

    private suspend fun persistCatalogBootstrap(storeId: Long, bootstrap: CatalogBootstrapSummary) {
        // Items, barcodes and supervisors for the store are deleted and rewritten in one
        // transaction. The engagement policy is replaced only when the bootstrap includes one, so
        // an absent policy keeps the stored one.
        database.withTransaction {
            catalogDao.deleteBarcodesForStore(storeId)
            catalogDao.deleteCatalogForStore(storeId)
            catalogDao.deleteSupervisorsForStore(storeId)
            bootstrap.engagementPolicy?.let { policy ->
                engagementPolicyDao.upsertPolicy(policy.toEntity(storeId, bootstrap.rewards, bootstrap.promotions))
            }
            persistCatalogMatches(storeId, bootstrap.items)
            catalogDao.upsertSupervisorProfiles(
                bootstrap.supervisors.mapNotNull { supervisor ->
                    val userProfileId = supervisor.userProfileId ?: return@mapNotNull null
                    // Supervisors without a user profile id are skipped, and the local id is
                    // storeId:userProfileId, for example 7:15.
                    SupervisorProfileEntity(
                        localSupervisorId = "$storeId:$userProfileId",
                        storeId = storeId,
                        userProfileId = userProfileId,
                        username = supervisor.username,
                        displayName = supervisor.displayName,
                        role = supervisor.role,
                        pinHash = supervisor.pinHash,
                        pinUpdatedAt = supervisor.pinUpdatedAt.toInstantOrNull()
                    )
                }
            )
        }
    }

    private suspend fun persistCatalogMatches(storeId: Long, items: List<CatalogItemSummary>) {
        // An empty list writes nothing, and nothing is deleted here; removal happens only through
        // persistCatalogBootstrap.
        if (items.isEmpty()) return

        catalogDao.upsertCatalogItems(
            items.mapNotNull { item ->
                val catalogItemId = item.itemId ?: return@mapNotNull null
                // Ids are prefixed with the store id, so one item can be stored for several
                // stores. Example: store 7 and item 42 give 7:42, and its barcode 123 gives
                // 7:42:123.
                val localCatalogItemId = "$storeId:$catalogItemId"
                CatalogItemEntity(
                    localCatalogId = localCatalogItemId,
                    storeId = storeId,
                    itemId = catalogItemId,
                    sku = item.sku,
                    itemName = item.itemName,
                    description = item.description,
                    imageUrl = item.imageUrl,
                    primaryBarcode = item.primaryBarcode,
                    taxGroup = item.taxGroup,
                    unitOfMeasure = item.unitOfMeasure,
                    unitPrice = item.unitPrice?.let { normalized(it) },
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
                // Duplicate barcodes on one item are collapsed first, and a barcode equal to
                // primaryBarcode is flagged primary.
                item.barcodes.distinct().map { barcode ->
                    CatalogBarcodeEntity(
                        localBarcodeId = "$localCatalogItemId:$barcode",
                        localCatalogId = localCatalogItemId,
                        storeId = storeId,
                        itemId = catalogItemId,
                        barcode = barcode,
                        isPrimary = barcode == item.primaryBarcode,
                    )
                }
            }
        catalogDao.upsertCatalogBarcodes(barcodes)
    }

    private suspend fun persistBootstrapTerminals(summary: BootstrapStoreSummary) {
        // A store without an id contributes no terminals.
        val storeId = summary.id ?: return
        summary.terminals.forEach { terminal ->
            val existing =
                terminalDao.getTerminalByCode(terminal.terminalCode)
            // Only stays active when the stored binding is already active and the terminal reports active.
            val shouldActivate =
                existing?.isActive == true && terminal.isActiveTerminal()
            // toBindingEntity derives the terminal id. A server id from an earlier bootstrap is
            // kept when this one omits it.
            val entity =
                terminal.toBindingEntity(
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
            // If the code was stored under a different terminal id, upsertTerminalBinding moves
            // that terminal's sessions and sales to the new id.
            upsertTerminalBinding(entity, existing)
        }
    }

    // Stores a sale received from the server as a synced local sale, together with its lines,
    // tenders, receipt and refunds, in one transaction. Values the server leaves out are taken
    // from the existing local sale.
    private suspend fun persistRemoteSale(
        remoteSale: SaleSummary,
        existingAggregate: SaleAggregate?,
        localSessionId: String,
        preferredLocalSaleId: String? = null,
    ): SaleAggregate {
        val existingSale = existingAggregate?.sale
        // The store id comes from the server, else the local sale. The terminal comes from the
        // local sale, else from matching the server's terminal id to an enrolled binding. A
        // missing value throws.
        val storeId = remoteSale.storeId ?: existingSale?.storeId ?: throw IllegalStateException("Store id is required")
        val terminalId = existingSale?.terminalId
            ?: remoteSale.terminalId?.let { terminalDao.getTerminalByExternalId(it)?.terminalId }
            ?: throw IllegalStateException("Enrolled terminal binding is required")
        // The local id prefers the existing sale's id, then the caller's id, then a new UUID.
        val localSaleId = existingSale?.localSaleId ?: preferredLocalSaleId ?: UUID.randomUUID().toString()
        // Each field takes the server value and falls back to the local one. remoteSessionId and
        // the loyalty point totals come only from the local sale, and updatedAt falls back to now
        // rather than to the local time.
        val saleEntity = SaleEntity(
            localSaleId = localSaleId,
            remoteSaleId = remoteSale.id,
            saleReference = remoteSale.saleReference,
            localSessionId = localSessionId,
            remoteSessionId = existingSale?.remoteSessionId,
            storeId = storeId,
            terminalId = terminalId,
            currency = remoteSale.currency,
            saleStatus = remoteSale.status.name,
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
            createdAt = remoteSale.createdAt.toInstantOrNull() ?: existingSale?.createdAt ?: Instant.now(),
            updatedAt = remoteSale.updatedAt.toInstantOrNull() ?: Instant.now(),
            syncState = LocalSyncState.SYNCED,
        )
        // A line number of zero or below is replaced by the line's position plus one. Quantities
        // keep four decimals, and money keeps two.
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
                quantity = normalized(line.quantity ?: BigDecimal.ZERO, 4),
                unitPrice = normalized(line.unitPrice ?: BigDecimal.ZERO),
                taxAmount = normalized(line.taxAmount ?: BigDecimal.ZERO),
                discountAmount = normalized(line.discountAmount ?: BigDecimal.ZERO),
                lineTotal = normalized(line.lineTotal ?: BigDecimal.ZERO),
            )
        }
        val tenderEntities = remoteSale.tenders.map { tender ->
            TenderEntity(
                // A tender already stored under this server id keeps its local id, so the upsert
                // replaces that row.
                localTenderId = existingAggregate?.tenders
                    ?.firstOrNull { tender.id != null && it.remoteTenderRef == tender.id }
                    ?.localTenderId ?: UUID.randomUUID().toString(),
                remoteTenderRef = tender.id,
                localSaleId = localSaleId,
                tenderReference = tender.tenderReference,
                tenderType = tender.tenderType.name,
                tenderStatus = tender.status.name,
                amount = normalized(tender.amount ?: BigDecimal.ZERO),
                refundedAmount = normalized(tender.refundedAmount ?: BigDecimal.ZERO),
                currency = tender.currency ?: remoteSale.currency,
                providerReference = tender.providerReference,
                providerTransactionReference = tender.providerTransactionReference,
                providerCode = tender.providerCode,
                providerOccurredAt = tender.providerOccurredAt.toInstantOrNull(),
                externalReference = tender.externalReference,
                approvalCode = tender.approvalCode,
                cardBrand = tender.cardBrand,
                cardLast4 = tender.cardLast4,
                message = tender.message,
                capturedAt = tender.capturedAt.toInstantOrNull(),
                refundedAt = tender.refundedAt.toInstantOrNull(),
                createdAt = tender.createdAt.toInstantOrNull() ?: Instant.now(),
                syncState = LocalSyncState.SYNCED,
            )
        }
        // Written only when the server returns a receipt, so a local receipt stays when it does
        // not.
        val receiptEntity = remoteSale.receipt?.let { receipt ->
            ReceiptEntity(
                // The receipt already stored under this server id keeps its local id, so the
                // upsert updates that row and its print jobs stay.
                localReceiptId = existingAggregate?.receipt?.takeIf { receipt.id != null && it.remoteReceiptRef == receipt.id }
                    ?.localReceiptId ?: UUID.randomUUID().toString(),
                localSaleId = localSaleId,
                remoteReceiptRef = receipt.id,
                receiptNumber = receipt.receiptNumber,
                printablePayload = receipt.printablePayload,
                deliveryMethod = receipt.deliveryMethod,
                deliveryState = receipt.deliveryState,
                lastDeliveredAt = receipt.lastDeliveredAt.toInstantOrNull(),
                createdAt = receipt.createdAt.toInstantOrNull() ?: Instant.now(),
                syncState = LocalSyncState.SYNCED,
            )
        }
        // Refund lines are keyed by refund id and item id, so two lines for the same item in one
        // refund share an id.
        val refundEntities = remoteSale.refunds.map { refund ->
            RefundEntity(
                remoteRefundId = refund.id,
                localSaleId = localSaleId,
                refundReference = refund.refundReference,
                amount = normalized(refund.amount),
                cashAmount = normalized(refund.cashAmount),
                currency = refund.currency,
                reason = refund.reason,
                returnToStock = refund.returnToStock,
                status = refund.status,
                refundedAt = refund.refundedAt.toInstantOrNull(),
            )
        }
        val refundLineEntities = remoteSale.refunds.flatMap { refund ->
            refund.lines.map { line ->
                RefundLineEntity(
                    refundLineId = "${refund.id}:${line.itemId}",
                    remoteRefundId = refund.id,
                    localSaleId = localSaleId,
                    itemId = line.itemId,
                    quantity = normalized(line.quantity, 4),
                    lineTotal = normalized(line.lineTotal),
                )
            }
        }
        // Lines are deleted and reinserted, while tenders, the receipt and refunds are upserted,
        // so local tenders missing from the response remain.
        database.withTransaction {
            saleDao.upsertSale(saleEntity)
            saleDao.deleteLinesForSale(localSaleId)
            saleDao.insertSaleLines(lineEntities)
            tenderEntities.forEach { saleDao.upsertTender(it) }
            receiptEntity?.let { saleDao.upsertReceipt(it) }
            saleDao.upsertRefunds(refundEntities)
            saleDao.upsertRefundLines(refundLineEntities)
        }
        // The sale is re-read after commit so the caller gets the joined aggregate.
        return saleDao.getSaleAggregate(localSaleId) ?: throw IllegalStateException("Remote sale could not be loaded")
    }

    // When the terminal code is already bound to another terminal id, sessions and sales are moved
    // to the new id and the old binding is removed before the new one is stored.
    internal suspend fun upsertTerminalBinding(binding: TerminalBindingEntity, existingByCode: TerminalBindingEntity?) {
        // Children are moved to the new id before the old row is deleted, so no session or sale is
        // left pointing at a removed terminal. Example: code LANE-1 stored as 10042 and now
        // arriving as 917 moves its sessions and sales to 917.
        if (existingByCode != null && existingByCode.terminalId != binding.terminalId) {
            sessionDao.reassignTerminalId(existingByCode.terminalId, binding.terminalId)
            saleDao.reassignTerminalId(existingByCode.terminalId, binding.terminalId)
            terminalDao.deleteTerminalByCode(existingByCode.terminalCode)
        }
        terminalDao.upsertTerminal(binding)
    }

    /**
     * Takes the first value of the preference flow, or null if the flow completes without one.
     */
    private suspend fun PosPreferencesStore.cashierIdentitySnapshot(): PosCashierIdentity? =
        cashierIdentity.distinctUntilChanged().firstOrNull()

    /**
     * The job id, status and timing come from SyncJobEntity's defaults, and the payload is stored
     * as text.
     */
    internal suspend fun enqueueSyncJob(entityType: SyncEntityType, entityId: String, actionType: SyncActionType, payloadJson: String) {
        syncJobDao.upsertJob(
            SyncJobEntity(
                entityType = entityType,
                entityLocalId = entityId,
                actionType = actionType,
                payloadJson = payloadJson,
            ),
        )
    }

    private suspend fun validateTenderAgainstPolicy(
        storeId: Long,
        aggregate: SaleAggregate,
        tenderType: PosTenderType,
        amount: BigDecimal,
        outstanding: BigDecimal,
    ) {
        // Without a stored policy, every tender type and combination is allowed.
        val policy = engagementPolicyDao.getPolicy(storeId) ?: return
        // Failed and voided tenders do not count toward the split-tender, limit or mix rules.
        val activeTenders = aggregate.tenders.filter { it.tenderStatus != "FAILED" && it.tenderStatus != "VOIDED" }
        // Example: with split tender off, a sale that already has one pending card tender refuses
        // any second tender. With maxTendersPerSale 2 and two active tenders, a third is refused.
        // A null maximum means no limit.
        if (!policy.splitTenderEnabled && activeTenders.isNotEmpty()) throw IllegalArgumentException("Split tender is disabled for this store.")
        if ((policy.maxTendersPerSale ?: Int.MAX_VALUE) <= activeTenders.size) throw IllegalArgumentException("This sale already reached the maximum allowed tenders.")
        when (tenderType) {
            PosTenderType.CASH -> if (!policy.allowCash) throw IllegalArgumentException("Cash payments are disabled for this store.")
            PosTenderType.CARD_PRESENT -> if (!policy.allowCard) throw IllegalArgumentException("Card payments are disabled for this store.")
            PosTenderType.WALLET, PosTenderType.MOBILE_MONEY, PosTenderType.QR, PosTenderType.OTHER -> {
                if (!policy.allowMobileWallet) throw IllegalArgumentException("Wallet and mobile-money tenders are disabled for this store.")
            }
            PosTenderType.LOYALTY_POINTS -> {
                validateLoyaltyTender(policy, aggregate, activeTenders, amount, outstanding)
            }
            else -> Unit
        }
        // The mix rules use error, so they throw IllegalStateException, while the checks above
        // throw IllegalArgumentException.
        val hasWalletFamily = activeTenders.any { it.tenderType == "WALLET" || it.tenderType == "MOBILE_MONEY" || it.tenderType == "QR" }
        val addingWalletFamily = tenderType == PosTenderType.WALLET || tenderType == PosTenderType.MOBILE_MONEY || tenderType == PosTenderType.QR
        val hasLoyalty = activeTenders.any { it.tenderType == "LOYALTY_POINTS" }
        // Example: when the mix is not allowed, a pending WALLET tender blocks LOYALTY_POINTS, and
        // an existing loyalty tender blocks WALLET, MOBILE_MONEY or QR.
        if (!policy.allowWalletAndLoyaltySameBasket && ((hasWalletFamily && tenderType == PosTenderType.LOYALTY_POINTS) || (hasLoyalty && addingWalletFamily))) {
            error("Wallet and loyalty redemption cannot be combined in the same basket.")
        }
        val hasCash = activeTenders.any { it.tenderType == "CASH" }
        val hasCard = activeTenders.any { it.tenderType == "CARD_PRESENT" }
        if (!policy.allowCardAndCashSameBasket && ((hasCash && tenderType == PosTenderType.CARD_PRESENT) || (hasCard && tenderType == PosTenderType.CASH))) {
            error("Cash and card cannot be combined in the same basket.")
        }
    }

    private fun validateLoyaltyTender(
        policy: EngagementPolicyEntity,
        aggregate: SaleAggregate,
        activeTenders: List<TenderEntity>,
        amount: BigDecimal,
        outstanding: BigDecimal
    ) {
        require(policy.loyaltyEnabled && policy.allowLoyaltyPoints) {
            "Loyalty redemption is disabled for this store."
        }

        // The minimum is the configured amount, else points times currency per point, else zero.
        // Example: with no amount set, 0.05 per point and 200 points give 10.00.
        val minimumRedeemAmount = policy.minimumRedeemAmount
            ?.let { normalized(it) }
            ?: policy.currencyPerPoint
                ?.multiply(BigDecimal.valueOf((policy.minimumRedeemPoints ?: 0).toLong()))
                ?.let { normalized(it) }
            ?: BigDecimal.ZERO

        require(amount >= minimumRedeemAmount) {
            "Loyalty redemption is below the minimum allowed threshold."
        }

        // Coverage is a percentage of the sale total, rounded to two decimals. A null percentage
        // becomes 0, which refuses any positive redemption. Example: a total of 80.00 at 25
        // percent gives 20.00.
        val maxBasketCoverage = aggregate.sale.totalAmount
            .multiply(BigDecimal.valueOf((policy.maxBasketCoveragePercent ?: 0).toLong()))
            .divide(BigDecimal("100"), 2, RoundingMode.HALF_UP)
            .let { normalized(it) }
        val alreadyRedeemed = activeTenders
            .filter { it.tenderType == "LOYALTY_POINTS" }
            .sumOfBigDecimal { normalized(it.amount) }

        // Example: 5.00 already redeemed plus 15.00 makes 20.00, which fits a coverage of 20.00,
        // while 15.01 would not.
        require(normalized(alreadyRedeemed + amount) <= maxBasketCoverage) {
            "Loyalty redemption exceeds the allowed basket coverage for this store."
        }

        // Without partial redemption the tender must take exactly the largest amount still allowed.
        if (!policy.allowPartialRedemption) {
            // Example: coverage 20.00 with 5.00 already redeemed and 30.00 outstanding leaves
            // 15.00, so the amount must be exactly 15.00.
            val maximumAllowedNow = normalized((maxBasketCoverage - alreadyRedeemed).max(BigDecimal.ZERO))
            require(amount == minOf(outstanding, maximumAllowedNow)) {
                "This store requires loyalty redemption to use the full allowed amount."
            }
        }
    }

    private fun buildReceipt(
        sale: SaleEntity,
        lines: List<SaleLineEntity>,
        session: CashierSessionEntity,
        timeZone: ZoneId
    ): ReceiptEntity {
        val createdAt = Instant.now()
        // The receipt number uses the last eight characters of the sale reference, else the first
        // eight of the local id. Example: a reference ending in 9F3A21BC gives RCT-9F3A21BC.
        val receiptNumber = "RCT-${sale.saleReference?.takeLast(8) ?: sale.localSaleId.take(8)}"
        // Times are printed in the store's time zone.
        val formatter = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm")
            .withZone(timeZone)
        val builder = StringBuilder()
        builder.appendLine("ACME POS RECEIPT")
        builder.appendLine("Receipt: $receiptNumber")
        builder.appendLine("Sale: ${sale.saleReference}")
        builder.appendLine("Cashier: ${session.cashierName ?: "Unassigned"}")
        builder.appendLine("Time: ${formatter.format(createdAt)}")
        builder.appendLine()
        // Lines are printed in the order ReceiptLineNumberComparator gives, each as name, quantity
        // and line total.
        lines.sortedWith(ReceiptLineNumberComparator()).forEach { line ->
            builder.appendLine("${line.itemName} x${line.quantity.toPlainString()}  ${line.lineTotal.toPlainString()}")
        }
        builder.appendLine()
        builder.appendLine("Total: ${sale.totalAmount.toPlainString()} ${sale.currency}")
        builder.appendLine("Paid: ${sale.paidAmount.toPlainString()} ${sale.currency}")
        builder.appendLine("Store Alias: ${sale.storeAlias}")

        // The receipt is marked pending sync and ready to print. It has no server id until a
        // server sale replaces it.
        return ReceiptEntity(
            localSaleId = sale.localSaleId,
            receiptNumber = receiptNumber,
            printablePayload = builder.toString(),
            deliveryMethod = "PRINT",
            deliveryState = "READY",
            createdAt = createdAt,
            syncState = LocalSyncState.SYNC_PENDING
        )
    }

    /**
     * Only the presence of a client is checked, not connectivity, so each remote call either
     * catches its errors or passes them on.
     */
    private fun canUseRemoteApi(): Boolean = api != null

    private fun scheduleImmediateSync() {
        // With no scheduler, queued jobs wait for the next syncPendingJobs call.
        syncScheduler?.scheduleImmediate()
    }

    private fun StoreConfigEntity.requireOperatingCurrency(): String {
        // An unconfigured profile fails, and so does a code that is not three letters after
        // trimming and uppercasing. Example: " usd " becomes USD, while "US" or an empty code
        // throws IllegalStateException.
        check(operatingProfileConfigured) {
            "Configure this store's country and currency in POS backoffice before opening a shift"
        }
        return currencyCode
            ?.trim()
            ?.uppercase(Locale.ROOT)
            ?.takeIf { it.matches(Regex("[A-Z]{3}")) }
            ?: error("The store operating currency is not configured")
    }

    private fun StoreConfigEntity.requireOperatingTimeZone(): ZoneId {
        // A blank zone is reported as not configured, and an id that ZoneId.of rejects is reported
        // as invalid.
        check(operatingProfileConfigured) {
            "Configure this store's timezone in POS backoffice before creating receipts"
        }
        return timeZone
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { storedZone ->
                runCatching { ZoneId.of(storedZone) }
                    .getOrElse { error("The store operating timezone is invalid") }
            }
            ?: error("The store operating timezone is not configured")
    }

    /**
     * A blank provider code counts as none, so the provider checks in collectSale refuse the
     * tender.
     */
    private fun StoreConfigEntity.providerCodeFor(tenderType: PosTenderType): String? =
        when (tenderType) {
            PosTenderType.CARD_PRESENT -> cardPresentProviderCode
            PosTenderType.WALLET -> customerAppProviderCode
            PosTenderType.MOBILE_MONEY -> mobileMoneyProviderCode
            else -> null
        }
            ?.trim()
            ?.takeIf { it.isNotBlank() }

    /**
     * Returns the trimmed code of the preferred provider, or null when there is none or its code
     * is blank.
     */
    private fun ClientOperatingProfile.preferredProviderCode(
        capability: ProviderCapability
    ): String? = preferredProvider(capability)
        ?.providerCode
        ?.trim()
        ?.takeIf { it.isNotBlank() }

    /**
     * Only bindings with the capability are considered; the lowest priority value wins, the
     * first listed wins a tie, and null means none qualifies.
     */
    private fun ClientOperatingProfile.preferredProvider(
        capability: ProviderCapability
    ): ClientProviderBinding? =
        providers.asSequence()
            .filter { provider ->
                provider.capability == capability
            }
            .minByOrNull(ClientProviderBinding::priority)

    private fun BootstrapTerminalSummary.toBindingEntity(
        storeId: Long,
        fallbackTerminalCode: String,
        fallbackCheckoutLane: String?,
        fallbackDeviceId: String?,
        fallbackDeviceModel: String?,
        isActive: Boolean
    ): TerminalBindingEntity {
        // A blank code from the bootstrap is replaced by the fallback.
        val resolvedTerminalCode = terminalCode.takeIf { it.isNotBlank() } ?: fallbackTerminalCode
        // The terminal id uses the server UUID when present, else the bootstrap's numeric id, else
        // a hash of store and code. A terminal enrolled by UUID therefore keeps the id
        // acceptTerminalEnrollment gave it.
        return TerminalBindingEntity(
            terminalId = externalTerminalId?.let { localTerminalId(it) }
                ?: id
                ?: generateTerminalId(storeId, resolvedTerminalCode),
            externalTerminalId = externalTerminalId,
            storeId = storeId,
            terminalCode = resolvedTerminalCode,
            checkoutLane = checkoutLane ?: fallbackCheckoutLane,
            deviceId = deviceId ?: fallbackDeviceId,
            deviceModel = deviceModel ?: fallbackDeviceModel,
            acquirerTerminalId = acquirerTerminalId,
            status = status ?: "ACTIVE",
            isActive = isActive,
            lastHeartbeatAt = lastHeartbeatAt.toInstantOrNull(),
            boundAt = updatedAt.toInstantOrNull()
                ?: createdAt.toInstantOrNull()
                ?: Instant.now()
        )
    }

    /**
     * The cashier id always comes from the caller, and expected cash falls back to the opening
     * float. Example: an opening float of 50 with no expected cash gives 50.00 for both.
     */
    internal fun CashierSessionSummary.toEntity(
        terminalId: Long,
        fallbackStoreId: Long,
        fallbackCashierId: Long?,
        fallbackCashierName: String?,
        localSessionId: String,
    ): CashierSessionEntity =
        CashierSessionEntity(
            localSessionId = localSessionId,
            remoteSessionRef = id,
            sessionRef = sessionRef,
            storeId = storeId ?: fallbackStoreId,
            terminalId = terminalId,
            cashierId = fallbackCashierId,
            cashierName = cashierUsername ?: fallbackCashierName,
            status = status.name,
            currency = currency,
            openingFloat = normalized(openingFloat ?: BigDecimal.ZERO),
            expectedCash = normalized(expectedCash ?: openingFloat ?: BigDecimal.ZERO),
            closingCash = closingCash?.let { normalized(it) },
            variance = variance?.let { normalized(it) },
            openedAt = openedAt.toInstantOrNull() ?: Instant.now(),
            closedAt = closedAt.toInstantOrNull(),
            syncState = LocalSyncState.SYNCED,
        )

    /**
     * Rewards and promotions are stored as JSON text encoded with localJson, and the currency per
     * point keeps four decimals.
     */
    private fun CatalogEngagementPolicySummary.toEntity(
        storeId: Long,
        rewards: List<PosRewardSummary>,
        promotions: List<PosPromotionSummary>,
    ): EngagementPolicyEntity =
        EngagementPolicyEntity(
            storeId = storeId,
            programName = programName,
            loyaltyEnabled = loyaltyEnabled,
            currencyPerPoint = currencyPerPoint?.let { normalized(it, 4) },
            minimumRedeemPoints = minimumRedeemPoints,
            minimumRedeemAmount = minimumRedeemAmount?.let { normalized(it) },
            maxBasketCoveragePercent = maxBasketCoveragePercent,
            allowPartialRedemption = allowPartialRedemption,
            splitTenderEnabled = splitTenderEnabled,
            maxTendersPerSale = maxTendersPerSale,
            allowCard = allowCard,
            allowMobileWallet = allowMobileWallet,
            allowLoyaltyPoints = allowLoyaltyPoints,
            allowCash = allowCash,
            allowWalletAndLoyaltySameBasket = allowWalletAndLoyaltySameBasket,
            allowCardAndCashSameBasket = allowCardAndCashSameBasket,
            requireSupervisorForMixedTenderRefunds = requireSupervisorForMixedTenderRefunds,
            rewardsJson = localJson.encodeToString(ListSerializer(PosRewardSummary.serializer()), rewards),
            promotionsJson = localJson.encodeToString(ListSerializer(PosPromotionSummary.serializer()), promotions),
            updatedAt = Instant.now(),
        )

    /**
     * Rebuilds the signed pack from the stored columns and runs CloseOfDayPackVerifier on it, with
     * the key fields taken from the same row.
     */
    internal fun SignedCloseOfDayPackEntity.toVerifiedCloseOfDayPack(): VerifiedCloseOfDayPack =
        VerifiedCloseOfDayPack(
            pack = CloseOfDayPackVerifier.verify(
                SignedCloseOfDayPack(
                    packId = packId,
                    payload = localJson.decodeFromString(CloseOfDayPayload.serializer(), canonicalPayload),
                    canonicalPayload = canonicalPayload,
                    payloadSha256 = payloadSha256,
                    signatureAlgorithm = signatureAlgorithm,
                    signingKeyId = signingKeyId,
                    signingPublicKeyBase64 = signingPublicKeyBase64,
                    signatureBase64 = signatureBase64,
                ),
                CloseOfDaySigningKey(
                    signatureAlgorithm = signatureAlgorithm,
                    signingKeyId = signingKeyId,
                    signingPublicKeyBase64 = signingPublicKeyBase64,
                ),
            ),
            verifiedAt = verifiedAt,
        )

    private fun String?.toInstantOrNull(): Instant? =
        this?.takeIf(String::isNotBlank)?.let {
            try {
                Instant.parse(it)
            } catch (e: DateTimeParseException) {
                null
            }
        }

    private fun generateTerminalId(storeId: Long, terminalCode: String): Long {
        val normalized = terminalCode.trim().uppercase()
        // Example: a hash of -5 gives 5, and a hash of 7 gives 10007. The code is trimmed and
        // uppercased first, so " lane-1 " and "LANE-1" give the same id.
        val raw = "$storeId:$normalized".hashCode().toLong()
        return if (raw < 0L) -raw else 10_000L + raw
    }

    // Folds the UUID halves into a non-negative id; falls back to 1 when the fold is zero.
    private fun localTerminalId(externalTerminalId: String): Long {
        // A string that is not a UUID makes UUID.fromString throw IllegalArgumentException.
        // Example of the fold: halves 6 and 3 give 6 xor 3 = 5.
        val uuid = UUID.fromString(externalTerminalId)
        val folded = (uuid.mostSignificantBits xor uuid.leastSignificantBits) and Long.MAX_VALUE
        return if (folded == 0L) 1L else folded
    }

    /**
     * Returns its receiver unchanged, so the tender type sent to the server is the one the cashier
     * chose.
     */
    private fun PosTenderType.toStandaloneTenderType(): PosTenderType = this

    /**
     * Only these two types require a connection and a phone number in collectSale.
     */
    private fun PosTenderType.requiresOnlineCustomerPrompt(): Boolean = when (this) {
        PosTenderType.WALLET,
        PosTenderType.MOBILE_MONEY,
        -> true
        else -> false
    }

    /**
     * Half-up rounding: 2.345 becomes 2.35 and 2.344 becomes 2.34. Scale 4 is used for quantities
     * and currency per point.
     */
    internal fun normalized(value: BigDecimal, scale: Int = 2): BigDecimal =
        value.setScale(scale, RoundingMode.HALF_UP)

    /**
     * The running total is rounded after each addition. An empty collection returns
     * BigDecimal.ZERO, which prints as 0 rather than 0.00.
     */
    private inline fun <T> Iterable<T>.sumOfBigDecimal(selector: (T) -> java.math.BigDecimal): java.math.BigDecimal =
        fold(BigDecimal.ZERO) { total, element -> normalized(total + selector(element)) }
}
