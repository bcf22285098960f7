/*
 * Carries a catalog's loyalty earn and redeem settings and its tender rules as one serializable
 * value. The three decimal amounts go through FlexibleNullableBigDecimalSerializer and may be
 * null.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Every flag defaults to true and every numeric limit defaults to null. So a payload that leaves a
 * field out decodes with that tender or feature allowed and no limit set.
 */
@Serializable
data class CatalogEngagementPolicySummary(
    val programName: String? = null,
    val loyaltyEnabled: Boolean = true,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val earnRatePointsPerCurrency: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val currencyPerPoint: BigDecimal? = null,
    val minimumRedeemPoints: Int? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val minimumRedeemAmount: BigDecimal? = null,
    val maxBasketCoveragePercent: Int? = null,
    val allowPartialRedemption: Boolean = true,
    val splitTenderEnabled: Boolean = true,
    val maxTendersPerSale: Int? = null,
    val allowCard: Boolean = true,
    val allowMobileWallet: Boolean = true,
    val allowLoyaltyPoints: Boolean = true,
    val allowCash: Boolean = true,
    val allowWalletAndLoyaltySameBasket: Boolean = true,
    val allowCardAndCashSameBasket: Boolean = true,
    val requireSupervisorForMixedTenderRefunds: Boolean = true
)
