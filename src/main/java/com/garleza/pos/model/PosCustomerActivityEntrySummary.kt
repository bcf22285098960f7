/*
 * Holds one sale from a customer's activity history as a kotlinx-serializable record, where
 * identifiers, status and currency are required and everything else is optional.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Fields with a null default may be missing from the input and then decode as null; amounts and
 * loyalty point counts go through the named custom serializers rather than the built-in ones.
 */
@Serializable
data class PosCustomerActivityEntrySummary(
    val saleId: String,
    val saleReference: String,
    val receiptNumber: String? = null,
    val storeName: String? = null,
    val currency: String,
    val saleStatus: String,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val totalAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val paidAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val refundedAmount: BigDecimal? = null,
    @Serializable(with = FlexibleLongSerializer::class)
    val loyaltyPointsAwarded: Long? = null,
    @Serializable(with = FlexibleLongSerializer::class)
    val loyaltyPointsRedeemed: Long? = null,
    val offer: SaleOfferSummary? = null,
    val createdAt: String? = null
)
