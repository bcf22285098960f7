/*
 * Holds one refund as a serializable record: its amounts, reason, restock flag, line items,
 * status, credit note and printable payload, plus optional fields for the fiscal unit's response.
 * The money fields are read and written through FlexibleBigDecimalSerializer, and several fiscal
 * number fields through FlexibleStringSerializer.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * When decoding, every property without a default must be present, such as id, currency and
 * printablePayload. A missing cashAmount becomes zero, missing lines become an empty list, and the
 * nullable fiscal and timestamp fields become null.
 */
@Serializable
data class RefundSummary(
    val id: String,
    val refundReference: String,
    val sessionId: String,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val amount: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val cashAmount: BigDecimal = BigDecimal.ZERO,
    val currency: String,
    val reason: String,
    val returnToStock: Boolean,
    val lines: List<RefundLineSummary> = emptyList(),
    val status: String,
    val creditNoteNumber: String,
    val printablePayload: String,
    val fiscalStatus: String,
    val refundedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fiscalInvoiceNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fiscalOriginalInvoiceNumber: String? = null,
    val fiscalReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fiscalCurrentReceiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fiscalTotalReceiptNumber: String? = null,
    val fiscalInternalData: String? = null,
    val fiscalReceiptSignature: String? = null,
    val fiscalControlUnitAt: String? = null,
    val fiscalResponseCode: String? = null,
    val fiscalMessage: String? = null,
    val updatedAt: String? = null,
)
