/*
 * Holds a serializable customer snapshot for a sale; every field defaults to null, so
 * kotlinx.serialization treats absent keys as optional.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * The two profile ids and pointsBalance are decoded through FlexibleLongSerializer rather than the
 * built-in Long serializer.
 */
@Serializable
data class SaleCustomerSummary(
    @Serializable(with = FlexibleLongSerializer::class)
    val customerProfileId: Long? = null,
    @Serializable(with = FlexibleLongSerializer::class)
    val linkedUserProfileId: Long? = null,
    val customerRef: String? = null,
    val fullName: String? = null,
    val phoneNumber: String? = null,
    val email: String? = null,
    val loyaltyCardNumber: String? = null,
    @Serializable(with = FlexibleLongSerializer::class)
    val pointsBalance: Long? = null,
    val lastVisitAt: String? = null,
)
