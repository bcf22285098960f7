/*
 * Declares the point-of-sale data contract as observable Flow streams for session, cashier,
 * terminal binding, stores, catalog, sales, receipts, sync backlog and close-of-day state, plus
 * suspend operations that change that state. A sale starts in createSale from draft lines and
 * optional customer, promotion and reward. Later steps address it by its local sale id through
 * collectSale, cancelTender and refundSale, and each returns the updated SaleAggregate. Every
 * operation is a suspend function, so callers need a coroutine scope.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.data.preferences.PosCashierIdentity
import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.CatalogItemEntity
import com.garleza.pos.db.EngagementPolicyEntity
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.StoreConfigEntity
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.model.ActivatedTerminal
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary
import com.garleza.pos.model.PosPromotionSummary
import com.garleza.pos.model.PosRewardSummary
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.RefundLineRequest
import com.garleza.pos.model.StoreReconciliationSummary
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import kotlinx.coroutines.flow.Flow

interface PosRepository {
    val activeSession: Flow<CashierSessionEntity?>
    val activeCashier: Flow<PosCashierIdentity?>
    val activeBinding: Flow<TerminalBindingEntity?>
    val stores: Flow<List<StoreConfigEntity>>
    val catalog: Flow<List<CatalogItemEntity>>
    val recentSales: Flow<List<SaleAggregate>>
    val recentReceipts: Flow<List<ReceiptEntity>>
    /**
     * Emits a count of pending sync jobs rather than the jobs themselves.
     */
    val pendingSyncJobs: Flow<Int>
    val dashboard: Flow<PosDashboardSnapshot>
    val closeOfDay: Flow<PosCloseOfDaySnapshot>
    /**
     * Nullable, so observers must handle the case where no verified pack is available.
     */
    val latestVerifiedCloseOfDayPack: Flow<VerifiedCloseOfDayPack?>
    val activeEngagementPolicy: Flow<EngagementPolicyEntity?>

    suspend fun seedDemoDataIfNeeded()
    /**
     * The force flag defaults to false, so a plain call passes force = false.
     */
    suspend fun refreshBootstrap(force: Boolean = false)
    suspend fun refreshCatalog()
    suspend fun syncPendingJobs()
    suspend fun refreshPendingElectronicSales()
    /**
     * cashierId is optional, so a cashier can be set by name alone.
     */
    suspend fun setCashierIdentity(cashierName: String, cashierId: Long? = null)
    suspend fun clearCashierIdentity()
    suspend fun acceptTerminalEnrollment(
        terminal: ActivatedTerminal,
        deviceId: String,
        deviceModel: String,
    ): TerminalBindingEntity
    /**
     * The outcome comes back as a SupervisorOverrideResult, so callers must check approved; the
     * sale id and basket snapshot are optional context.
     */
    suspend fun authorizeSupervisorOverride(
        supervisorQuery: String,
        pin: String,
        actionType: String,
        reason: String? = null,
        basketSnapshot: String? = null,
        saleLocalId: String? = null,
    ): SupervisorOverrideResult
    suspend fun searchCustomers(query: String): List<PosCustomerSummary>
    /**
     * Returns null for a customer with no activity summary available.
     */
    suspend fun getCustomerActivity(customerId: Long): PosCustomerActivitySummary?
    suspend fun getStoreReconciliation(storeId: Long): StoreReconciliationSummary?
    suspend fun openSession(openingFloat: BigDecimal): CashierSessionEntity
    suspend fun closeSession(closingCash: BigDecimal): CashierSessionEntity
    suspend fun lookupCatalog(barcode: String): List<CatalogItemEntity>
    suspend fun createSale(
        lines: List<PosSaleDraftLine>,
        note: String? = null,
        customer: PosCustomerSummary? = null,
        promotion: PosPromotionSummary? = null,
        reward: PosRewardSummary? = null,
    ): SaleAggregate
    suspend fun collectSale(
        localSaleId: String,
        tenderType: PosTenderType,
        amount: BigDecimal,
        note: String? = null,
        externalReference: String? = null,
    ): SaleAggregate
    suspend fun cancelTender(
        localSaleId: String,
        localTenderId: String,
        reason: String,
    ): SaleAggregate
    suspend fun refundSale(
        localSaleId: String,
        amount: BigDecimal,
        lines: List<RefundLineRequest>,
        reason: String? = null,
        returnToStock: Boolean = false,
    ): SaleAggregate

    @Throws(UnsupportedEncodingException::class)
    suspend fun refreshLatestCloseOfDayPack(): VerifiedCloseOfDayPack
}
