package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Offer context of a sale: the promotion that was applied and the reward that was redeemed.
 */
@Serializable
data class SaleOfferSummary(
    val appliedPromotionId: String? = null,
    val appliedPromotionTitle: String? = null,
    val appliedRewardId: String? = null,
    val appliedRewardName: String? = null,
    @Serializable(with = FlexibleLongSerializer::class) val appliedRewardPointsCost: Long? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val appliedRewardValue: BigDecimal? = null
)
