/*
 * Holds one point-of-sale sale as a serializable value: its references, store and terminal
 * context, status, money totals, nested customer, offer, lines, tenders, receipt and refunds, plus
 * timestamps kept as raw strings. Numeric ids and amounts go through the custom serializers named
 * on each field instead of the default ones.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Only id, saleReference, status and currency lack defaults, so kotlinx.serialization rejects
 * input missing any of them. Every other absent field decodes to null, or to an empty list for
 * lines, tenders and refunds. Generated equality compares all fields, nested lists included.
 */
@Serializable
data class SaleSummary(
    val id: String,
    val saleReference: String,
    val saleCode: String? = null,
    val qrPayload: String? = null,
    @Serializable(with = FlexibleLongSerializer::class)
    val organizationId: Long? = null,
    @Serializable(with = FlexibleLongSerializer::class)
    val storeId: Long? = null,
    val storeName: String? = null,
    val storeCode: String? = null,
    val storeAlias: String? = null,
    val terminalId: String? = null,
    val terminalCode: String? = null,
    val checkoutLane: String? = null,
    val sessionId: String? = null,
    val cashierSubject: String? = null,
    val status: PosSaleStatus,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val subtotalAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val taxAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val discountAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val totalAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val paidAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val refundedAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val outstandingAmount: BigDecimal? = null,
    val currency: String,
    val note: String? = null,
    val customerReference: String? = null,
    val customer: SaleCustomerSummary? = null,
    val offer: SaleOfferSummary? = null,
    val lines: List<SaleLineSummary> = emptyList(),
    val tenders: List<TenderSummary> = emptyList(),
    val receipt: ReceiptSummary? = null,
    val refunds: List<RefundSummary> = emptyList(),
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val completedAt: String? = null,
    val voidedAt: String? = null
)
