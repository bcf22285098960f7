/*
 * Serializable summary of an organization, its acquirer details and its stores.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Only organizationName has no default, so decoding needs it; the other fields fall back to null
 * or an empty list.
 */
@Serializable
data class BootstrapSummary(
    @Serializable(with = FlexibleLongSerializer::class)
    val organizationId: Long? = null,
    val organizationName: String,
    val organizationShortCode: String? = null,
    val acquirerName: String? = null,
    val acquirerStatus: String? = null,
    val externalMerchantId: String? = null,
    val stores: List<BootstrapStoreSummary> = emptyList(),
    val generatedAt: String? = null
)
