/*
 * Holds one customer's profile, loyalty points and visit totals as a serializable record, decoding
 * the id fields and spend amount through the named flexible serializers instead of the default
 * ones.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * When decoding, customerRef and fullName must be present because they have no defaults; any other
 * absent field takes its default, so a missing balance reads as 0 and the customer counts as
 * active.
 */
@Serializable
data class PosCustomerSummary(
    @Serializable(FlexibleLongSerializer::class)
    val id: Long? = null,
    @Serializable(FlexibleLongSerializer::class)
    val organizationId: Long? = null,
    @Serializable(FlexibleLongSerializer::class)
    val preferredStoreId: Long? = null,
    val preferredStoreName: String? = null,
    @Serializable(FlexibleLongSerializer::class)
    val linkedUserProfileId: Long? = null,
    val customerRef: String,
    val loyaltyCardNumber: String? = null,
    val fullName: String,
    val phoneNumber: String? = null,
    val email: String? = null,
    val dateOfBirth: String? = null,
    val marketingOptIn: Boolean = false,
    val active: Boolean = true,
    val pointsBalance: Int = 0,
    val lifetimePointsEarned: Int = 0,
    val lifetimePointsRedeemed: Int = 0,
    @Serializable(FlexibleNullableBigDecimalSerializer::class)
    val totalSpendAmount: BigDecimal? = null,
    val visitCount: Int = 0,
    val lastVisitAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
