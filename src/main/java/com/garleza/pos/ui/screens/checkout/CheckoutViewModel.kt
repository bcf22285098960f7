/*
 * Backs the checkout screen by merging repository flows with a local message flow into one UI
 * state, and runs cashier actions in viewModelScope. The flows are the terminal binding, session,
 * unpaid sales, catalog, engagement policy and stores. Each action wraps its repository call in
 * runCatching and writes either a success text or the exception's message into the message flow,
 * which reappears in uiState. Lookups also hand their results to a caller-supplied callback
 * instead of storing them in state. The catalog is refreshed once when the view model is created.
 */
package com.garleza.pos.ui.screens.checkout

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garleza.pos.PosApplication
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.db.CatalogItemEntity
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.ui.common.toMoneyOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CheckoutViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast requires the application to be PosApplication; any other Application subclass
     * throws ClassCastException when the view model is constructed.
     */
    private val container = (application as PosApplication).container
    private val repository = container.posRepository
    val cameraScannerCapability = container.cameraBarcodeScannerCapability
    /**
     * Holds the latest status or error text; each action overwrites it, and null means nothing has
     * been reported yet.
     */
    private val message = MutableStateFlow<String?>(null)

    init {
        viewModelScope.launch {
            // A failed refresh is swallowed with no message, so the screen keeps whatever the
            // repository's catalog flow already emits.
            runCatching { repository.refreshCatalog() }
        }
    }

    /**
     * Recomputed whenever any source emits. With no binding or session, store, terminal, session
     * and currency stay null, and inactive catalog items are always dropped.
     */
    private val checkoutBaseState = combine(
        repository.activeBinding,
        repository.activeSession,
        // Only sales that still await payment are shown at checkout.
        repository.recentSales.map { sales ->
            sales.filter { it.sale.saleStatus == "OPEN" || it.sale.saleStatus == "PARTIALLY_PAID" }
        },
        repository.catalog,
        repository.activeEngagementPolicy
    ) { binding, session, sales, catalog, policy ->
        CheckoutUiState(
            storeId = binding?.storeId,
            terminalCode = binding?.terminalCode,
            sessionRef = session?.sessionRef,
            currency = session?.currency,
            activeSales = sales,
            catalogItems = catalog.filter { it.active },
            engagementPolicy = policy
        )
    }

    /**
     * The store is matched by the bound storeId. With no binding or no matching store, store is
     * null and both capability sets come out empty. Currency prefers the session's and falls back
     * to the store's. WhileSubscribed(5_000) keeps the upstream collected for five seconds after
     * the last subscriber leaves, and a default CheckoutUiState is shown until the first combined
     * value.
     */
    val uiState: StateFlow<CheckoutUiState> = combine(
        checkoutBaseState,
        repository.stores,
        message
    ) { baseState, stores, latestMessage ->
        val store = stores.firstOrNull { it.storeId == baseState.storeId }
        // A capability is available when the store has a provider configured for it.
        val capabilities = buildSet {
            // Example: a store with only mobileMoneyProviderCode non-blank yields the set
            // {MOBILE_MONEY}; null or blank codes add nothing.
            if (store?.customerAppProviderCode?.isNotBlank() == true) add("CUSTOMER_APP_PAYMENT")
            if (store?.mobileMoneyProviderCode?.isNotBlank() == true) add("MOBILE_MONEY")
            if (store?.cardPresentProviderCode?.isNotBlank() == true) add("CARD_PRESENT")
            if (store?.fiscalizationProviderCode?.isNotBlank() == true) add("FISCALIZATION")
            if (store?.receiptDeliveryProviderCode?.isNotBlank() == true) add("RECEIPT_DELIVERY")
        }
        val paymentMethods = buildSet {
            // Only WALLET can become cancellable, and only when the store flag is true rather than
            // false or null.
            if (store?.customerAppPendingCancellationSupported == true) add(PosTenderType.WALLET)
        }
        baseState.copy(
            currency = baseState.currency ?: store?.currencyCode,
            enabledProviderCapabilities = capabilities,
            cancellableTenderTypes = paymentMethods,
            message = latestMessage
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), CheckoutUiState())

    /**
     * Creates a sale with no customer, promotion or reward; success reports the new sale reference
     * and failure reports the exception message.
     */
    fun createSale(lines: List<PosSaleDraftLine>, note: String) {
        viewModelScope.launch {
            runCatching { repository.createSale(lines, note) }
                .onSuccess { message.value = "Created ${it.sale.saleReference}." }
                .onFailure { message.value = it.message }
        }
    }

    fun createSale(
        lines: List<PosSaleDraftLine>,
        note: String,
        customer: com.garleza.pos.model.PosCustomerSummary?
    ) {
        // Forwards with null promotion and reward.
        createSale(lines, note, customer, null, null)
    }

    fun createSale(
        lines: List<PosSaleDraftLine>,
        note: String,
        customer: com.garleza.pos.model.PosCustomerSummary?,
        promotion: com.garleza.pos.model.PosPromotionSummary?,
        reward: com.garleza.pos.model.PosRewardSummary?
    ) {
        viewModelScope.launch {
            runCatching { repository.createSale(lines, note, customer, promotion, reward) }
                .onSuccess { message.value = "Created ${it.sale.saleReference}." }
                .onFailure { message.value = it.message }
        }
    }

    fun collectSale(
        localSaleId: String,
        tenderType: PosTenderType,
        amountText: String,
        externalReference: String? = null
    ) {
        viewModelScope.launch {
            runCatching {
                // Unparseable text throws inside runCatching, so "Enter a valid amount" reaches
                // the message through onFailure and the repository is never called.
                val amount = amountText.toMoneyOrNull()
                    ?: error("Enter a valid amount")
                repository.collectSale(
                    localSaleId,
                    tenderType,
                    amount,
                    externalReference = externalReference
                )
            }
                .onSuccess { aggregate ->
                    message.value = collectionSuccessMessage(tenderType, aggregate.sale.saleStatus)
                }
                .onFailure { message.value = it.message }
        }
    }

    fun cancelTender(localSaleId: String, localTenderId: String) {
        viewModelScope.launch {
            runCatching {
                repository.cancelTender(
                    localSaleId,
                    localTenderId,
                    "Cancelled by cashier at customer request."
                )
            }.onSuccess { aggregate ->
                val tender = aggregate.tenders.firstOrNull { it.localTenderId == localTenderId }
                // The returned aggregate is searched for the same tender. If it is CAPTURED, the
                // customer paid before the cancel took effect. A missing tender or any other
                // status is reported as cancelled.
                message.value = if (tender?.tenderStatus == "CAPTURED") {
                    "The customer paid before cancellation; the tender remains captured."
                } else {
                    "Customer payment request cancelled."
                }
            }.onFailure { message.value = it.message }
        }
    }

    fun lookupCatalog(barcode: String, onResolved: (List<CatalogItemEntity>) -> Unit) {
        viewModelScope.launch {
            runCatching { repository.lookupCatalog(barcode) }
                .onSuccess { matches ->
                    message.value = if (matches.isEmpty()) {
                        "No active item matched $barcode."
                    } else {
                        "Found ${matches.size} catalog match${if (matches.size == 1) "" else "es"}."
                    }
                    // The callback runs after the message is set and only on success; on failure
                    // the caller is never called back. Example: three matches give "Found 3
                    // catalog matches."
                    onResolved(matches)
                }
                .onFailure { message.value = it.message }
        }
    }

    fun searchCustomers(
        query: String,
        onResolved: (List<com.garleza.pos.model.PosCustomerSummary>) -> Unit
    ) {
        viewModelScope.launch {
            runCatching { repository.searchCustomers(query) }
                .onSuccess { matches ->
                    message.value = if (matches.isEmpty()) {
                        "No loyalty member matched $query."
                    } else {
                        "Found ${matches.size} member${if (matches.size == 1) "" else "s"}."
                    }
                    // Same pattern as the catalog lookup: one match reads "Found 1 member.", and
                    // failure skips the callback.
                    onResolved(matches)
                }
                .onFailure { message.value = it.message }
        }
    }

    fun loadCustomerActivity(
        customerId: Long,
        onResolved: (com.garleza.pos.model.PosCustomerActivitySummary?) -> Unit
    ) {
        viewModelScope.launch {
            runCatching { repository.getCustomerActivity(customerId) }
                .onSuccess(onResolved)
                .onFailure {
                    message.value = it.message
                    // Unlike the lookups, failure still calls back, with null, so the caller is
                    // not left waiting.
                    onResolved(null)
                }
        }
    }

    fun authorizeSupervisorOverride(
        supervisorQuery: String,
        pin: String,
        actionType: String,
        reason: String,
        basketSnapshot: String,
        saleLocalId: String? = null,
        onApproved: () -> Unit
    ) {
        viewModelScope.launch {
            runCatching {
                repository.authorizeSupervisorOverride(
                    supervisorQuery,
                    pin,
                    actionType,
                    reason,
                    basketSnapshot,
                    saleLocalId
                )
            }.onSuccess { result ->
                message.value = result.message
                // onApproved runs only for an approved result. A denied result still shows its
                // message, and an exception shows its error without calling back.
                if (result.approved) onApproved()
            }.onFailure { message.value = it.message }
        }
    }
}

/**
 * Wallet and mobile money tenders wait for the customer to approve the prompt, so their message
 * says a request was sent; every other tender is reported as collected. Both carry the sale status.
 */
private fun collectionSuccessMessage(tenderType: PosTenderType, saleStatus: String): String =
    if (tenderType == PosTenderType.WALLET || tenderType == PosTenderType.MOBILE_MONEY) {
        "Payment request sent to the customer. Sale is $saleStatus."
    } else {
        "Collected ${tenderType.name} payment. Sale is $saleStatus."
    }
