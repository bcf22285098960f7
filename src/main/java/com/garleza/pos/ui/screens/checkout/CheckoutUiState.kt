/*
 * Holds an immutable snapshot of the checkout screen's data, and every field defaults to null or
 * an empty collection, so a state can be built with no arguments before anything loads.
 */
package com.garleza.pos.ui.screens.checkout

import com.garleza.pos.db.CatalogItemEntity
import com.garleza.pos.db.EngagementPolicyEntity
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.model.PosTenderType

/**
 * As a data class, it is changed by calling copy, which yields a new state.
 */
data class CheckoutUiState(
    val storeId: Long? = null,
    val terminalCode: String? = null,
    val sessionRef: String? = null,
    val currency: String? = null,
    val activeSales: List<SaleAggregate> = emptyList(),
    val catalogItems: List<CatalogItemEntity> = emptyList(),
    val engagementPolicy: EngagementPolicyEntity? = null,
    val enabledProviderCapabilities: Set<String> = emptySet(),
    val cancellableTenderTypes: Set<PosTenderType> = emptySet(),
    val message: String? = null
)
