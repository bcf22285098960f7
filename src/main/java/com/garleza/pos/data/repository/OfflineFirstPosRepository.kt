package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.data.preferences.PosCashierIdentity
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.CatalogItemEntity
import com.garleza.pos.db.EngagementPolicyEntity
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.StoreConfigEntity
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.sync.PosSyncScheduler
import java.math.BigDecimal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.json.Json

/**
 * Local database flows are the source of truth. The api, organizationId and syncScheduler
 * arguments are optional and default to null.
 */
class OfflineFirstPosRepository(
    private val database: PosDatabase,
    private val preferences: PosPreferencesStore,
    private val api: PosApi? = null,
    private val organizationId: Long? = null,
    private val syncScheduler: PosSyncScheduler? = null,
) : PosRepository {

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
     */
    private val localJson = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    override val stores: Flow<List<StoreConfigEntity>> = storeDao.observeStores()
    override val activeBinding: Flow<TerminalBindingEntity?> = terminalDao.observeActiveBinding()
    /**
     * flatMapLatest drops the previous binding's policy query when the binding changes. It emits
     * null while no terminal is bound.
     */
    override val activeEngagementPolicy: Flow<EngagementPolicyEntity?> = activeBinding.flatMapLatest { binding ->
        binding?.let { engagementPolicyDao.observePolicy(it.organizationId, it.storeId) } ?: flowOf(null)
    }
    override val activeCashier: Flow<PosCashierIdentity?> = preferences.cashierIdentity
    override val activeSession: Flow<CashierSessionEntity?> = activeBinding.flatMapLatest { binding ->
        binding?.let { sessionDao.observeOpenSession(it.terminalId) } ?: flowOf(null)
    }
    /**
     * Emits an empty list rather than null while unbound, so consumers can always iterate it.
     */
    override val catalog: Flow<List<CatalogItemEntity>> = activeBinding.flatMapLatest { binding ->
        binding?.let { catalogDao.observeCatalog(it.organizationId, it.storeId) } ?: flowOf(emptyList())
    }
    override val recentSales: Flow<List<SaleAggregate>> = saleDao.observeRecentSales()
    override val recentReceipts: Flow<List<ReceiptEntity>> = saleDao.observeRecentReceipts()
    override val pendingSyncJobs: Flow<Int> = syncJobDao.observePendingJobCount()

    /**
     * Recomputes whenever any of the five flows emits. distinctUntilChanged drops consecutive
     * equal snapshots.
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
        // Runs a store lookup on every recomputation rather than caching it.
        val store = binding?.let { storeDao.getStore(it.storeId) }
        PosDashboardSnapshot(
            storeName = store?.storeName,
            storeAlias = scopedSales.firstOrNull()?.sale?.storeAlias,
            terminalCode = binding?.terminalCode,
            checkoutLane = binding?.checkoutLane,
            cashierName = cashier?.cashierName,
            sessionRef = session?.sessionRef,
            currencyCode = session?.currency ?: store?.currencyCode,
            openSaleCount = scopedSales.count { it.sale.saleStatus == "OPEN" || it.sale.saleStatus == "PARTIALLY_PAID" },
            awaitingTenderCount = scopedSales.sumOf { sale -> sale.tenders.count { it.tenderStatus == "PENDING" && it.tenderType != "CASH" } },
            expectedCash = session?.expectedCash ?: BigDecimal.ZERO,
            syncQueueCount = syncQueueCount,
        )
    }.distinctUntilChanged()

    /**
     * Card sales means every completed non-cash tender. For example, completed cash tenders of
     * 10.00 and 5.50 give cashSales 15.50.
     */
    override val closeOfDay: Flow<PosCloseOfDaySnapshot> = combine(activeBinding, activeSession, recentSales, pendingSyncJobs) { binding, session, sales, syncQueueCount ->
        val scopedSales = sales.filter { binding == null || it.sale.terminalId == binding.terminalId }
        PosCloseOfDaySnapshot(
            openingFloat = session?.openingFloat ?: BigDecimal.ZERO,
            expectedCash = session?.expectedCash ?: BigDecimal.ZERO,
            cashSales = scopedSales.sumOfBigDecimal { it.tenders.filter { tender -> tender.tenderType == "CASH" && tender.tenderStatus == "COMPLETED" }.sumOfBigDecimal { tender -> tender.appliedAmount } },
            cardSales = scopedSales.sumOfBigDecimal { it.tenders.filter { tender -> tender.tenderType != "CASH" && tender.tenderStatus == "COMPLETED" }.sumOfBigDecimal { tender -> tender.appliedAmount } },
            completedNet = scopedSales.sumOfBigDecimal { it.sale.netAmount },
            openSales = scopedSales.sumOfBigDecimal { it.sale.openAmount },
            pendingCloudSignals = scopedSales.sumOf { sale -> sale.tenders.count { it.tenderStatus == "PENDING" } },
            totalSales = scopedSales.size,
            syncJobs = syncQueueCount,
        )
    }.distinctUntilChanged()

    /**
     * Scoped to the bound terminal. Emits null while no terminal is bound.
     */
    override val latestVerifiedCloseOfDayPack: Flow<VerifiedCloseOfDayPack?> = activeBinding.flatMapLatest { binding ->
        binding?.let { closeOfDayPackDao.observeLatestVerifiedPack(it.terminalId) } ?: flowOf(null)
    }.distinctUntilChanged()

    override suspend fun seedDemoDataIfNeeded() {
        refreshBootstrap(false)
    }
}
