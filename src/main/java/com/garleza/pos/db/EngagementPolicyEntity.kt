package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal
import java.time.Instant

/** Store-scoped loyalty/engagement configuration. */
@Entity(tableName = "engagement_policies")
data class EngagementPolicyEntity(
    @PrimaryKey val storeId: Long,
    val programName: String? = null,
    val loyaltyEnabled: Boolean = true,
    val currencyPerPoint: BigDecimal? = null,
    val minimumRedeemPoints: Int? = null,
    val minimumRedeemAmount: BigDecimal? = null,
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
    val requireSupervisorForMixedTenderRefunds: Boolean = true,
    val rewardsJson: String? = null,
    val promotionsJson: String? = null,
    val updatedAt: Instant? = null,
)
