/*
 * Holds one tender as a serializable value: its reference, type, status, amounts, provider and
 * card details, and timestamps, which stay as unparsed strings.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Only tenderReference, tenderType and status lack defaults, so kotlinx decoding fails when any of
 * them is missing, while the two money fields are decoded through
 * FlexibleNullableBigDecimalSerializer.
 */
@Serializable
data class TenderSummary(
    val id: String? = null,
    val tenderReference: String,
    val tenderType: PosTenderType,
    val status: PosTenderStatus,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val amount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val refundedAmount: BigDecimal? = null,
    val currency: String? = null,
    val providerReference: String? = null,
    val providerTransactionReference: String? = null,
    val providerCode: String? = null,
    val providerOccurredAt: String? = null,
    val externalReference: String? = null,
    val approvalCode: String? = null,
    val cardBrand: String? = null,
    val cardLast4: String? = null,
    val message: String? = null,
    val capturedAt: String? = null,
    val refundedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
