/*
 * Declares the suspendable calls a POS terminal client makes against the backend: bootstrap,
 * terminal activation and heartbeat, catalog and customer lookups, cashier sessions, sales with
 * their tenders, voids and refunds, overrides, offline sync and reconciliation. Every call that
 * changes server state takes an idempotencyKey, so a retried request can reuse the same key. The
 * read calls take only identifiers or filters. The four methods marked with
 * UnsupportedEncodingException match the PosApiPaths builders that URL-encode an argument:
 * catalogLookup, customers, closeOfDayPack and syncConflicts.
 */
package com.garleza.pos.api

import com.garleza.pos.model.ActivateTerminalRequest
import com.garleza.pos.model.ActivatedTerminal
import com.garleza.pos.model.BootstrapSummary
import com.garleza.pos.model.CancelTenderRequest
import com.garleza.pos.model.CashierSessionSummary
import com.garleza.pos.model.CatalogBootstrapSummary
import com.garleza.pos.model.CatalogLookupSummary
import com.garleza.pos.model.CloseSessionRequest
import com.garleza.pos.model.CollectSaleRequest
import com.garleza.pos.model.CreateSaleRequest
import com.garleza.pos.model.OfflineSyncBatchRequest
import com.garleza.pos.model.OfflineSyncBatchResponse
import com.garleza.pos.model.OfflineSyncConflictSummary
import com.garleza.pos.model.OpenSessionRequest
import com.garleza.pos.model.OverrideAuthorizeRequest
import com.garleza.pos.model.OverrideAuthorizeSummary
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary
import com.garleza.pos.model.RefundSaleRequest
import com.garleza.pos.model.SaleCollectionSummary
import com.garleza.pos.model.SaleSummary
import com.garleza.pos.model.SignedCloseOfDayPack
import com.garleza.pos.model.StoreReconciliationSummary
import com.garleza.pos.model.TerminalHeartbeatRequest
import com.garleza.pos.model.VoidSaleRequest
import java.io.UnsupportedEncodingException

interface PosApi {
    suspend fun healthcheck(): String
    /**
     * organizationId defaults to null, and PosApiPaths.bootstrap builds the parameter-free path
     * for null or any id that is zero or below.
     */
    suspend fun getBootstrap(organizationId: Long? = null): BootstrapSummary
    suspend fun getSale(saleId: String): SaleSummary
    suspend fun getSaleByReference(saleReference: String): SaleSummary
    suspend fun activateTerminal(request: ActivateTerminalRequest): ActivatedTerminal
    suspend fun sendTerminalHeartbeat(terminalId: String, request: TerminalHeartbeatRequest)
    suspend fun getCatalogBootstrap(storeId: Long): CatalogBootstrapSummary

    /**
     * The barcode is free text, so it is URL-encoded when the path is built.
     */
    @Throws(UnsupportedEncodingException::class)
    suspend fun lookupCatalog(storeId: Long, barcode: String): CatalogLookupSummary

    @Throws(UnsupportedEncodingException::class)
    suspend fun searchCustomers(storeId: Long, query: String): List<PosCustomerSummary>

    suspend fun getCustomerActivity(customerId: Long): PosCustomerActivitySummary
    /**
     * From here on, each state-changing call needs an idempotency key, and retries of the same
     * operation should pass the same key.
     */
    suspend fun openSession(request: OpenSessionRequest, idempotencyKey: String): CashierSessionSummary
    suspend fun closeSession(sessionId: String, request: CloseSessionRequest, idempotencyKey: String): CashierSessionSummary

    @Throws(UnsupportedEncodingException::class)
    suspend fun getCloseOfDayPack(sessionId: String): SignedCloseOfDayPack

    suspend fun createSale(request: CreateSaleRequest, idempotencyKey: String): SaleSummary
    suspend fun collectSale(saleId: String, request: CollectSaleRequest, idempotencyKey: String): SaleCollectionSummary
    /**
     * Both saleId and tenderId are placed into the path.
     */
    suspend fun cancelTender(
        saleId: String,
        tenderId: String,
        request: CancelTenderRequest,
        idempotencyKey: String,
    ): SaleSummary
    suspend fun voidSale(saleId: String, request: VoidSaleRequest, idempotencyKey: String): SaleSummary
    suspend fun refundSale(saleId: String, request: RefundSaleRequest, idempotencyKey: String): SaleSummary
    suspend fun authorizeOverride(request: OverrideAuthorizeRequest, idempotencyKey: String): OverrideAuthorizeSummary
    suspend fun submitOfflineSyncBatch(request: OfflineSyncBatchRequest, idempotencyKey: String): OfflineSyncBatchResponse

    /**
     * Results are capped at 100 conflicts by the path builder.
     */
    @Throws(UnsupportedEncodingException::class)
    suspend fun getTerminalSyncConflicts(storeId: Long, terminalId: String): List<OfflineSyncConflictSummary>

    /**
     * The date filters are optional; blank or null values are left out of the query.
     */
    suspend fun getStoreReconciliation(
        storeId: Long,
        fromDate: String? = null,
        toDate: String? = null,
    ): StoreReconciliationSummary
}
