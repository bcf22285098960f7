/*
 * Serializable snapshot of one store's catalog data: its identifiers and name, lists of items,
 * supervisors, rewards and promotions, and an optional engagement policy.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that lacks any field still decodes, leaving that
 * field null or an empty list.
 */
@Serializable
data class CatalogBootstrapSummary(
    @Serializable(with = FlexibleLongSerializer::class) val organizationId: Long? = null,
    @Serializable(with = FlexibleLongSerializer::class) val storeId: Long? = null,
    val storeName: String? = null,
    val items: List<CatalogItemSummary> = emptyList(),
    val supervisors: List<SupervisorProfileSummary> = emptyList(),
    val engagementPolicy: CatalogEngagementPolicySummary? = null,
    val rewards: List<PosRewardSummary> = emptyList(),
    val promotions: List<PosPromotionSummary> = emptyList(),
    val generatedAt: String? = null,
)
