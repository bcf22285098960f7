package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Summary of a POS promotion.
 */
@Serializable
data class PosPromotionSummary(
    val id: String,
    val title: String,
    val promotionType: String,
    val status: String,
    val startDate: String? = null,
    val endDate: String? = null,
    val audience: String? = null,
    val summary: String? = null
)
