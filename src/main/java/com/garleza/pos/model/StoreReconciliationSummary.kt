/*
 * Holds one store's sales reconciliation over an optional date range: the sale count, gross, paid,
 * refunded and outstanding totals, amounts captured per payment method, and a nested list of
 * per-terminal summaries. The store id and every money amount are read through the Flexible
 * serializers named on them, and the rest use the default kotlinx.serialization handling.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Only storeName must be present when decoding. A missing key takes its default instead: null for
 * amounts, zero saleCount, or an empty terminals list. Dates stay unparsed strings.
 */
@Serializable
data class StoreReconciliationSummary(
    @Serializable(with = FlexibleLongSerializer::class)
    val storeId: Long? = null,
    val storeName: String,
    val storeCode: String? = null,
    val storeAlias: String? = null,
    val fromDate: String? = null,
    val toDate: String? = null,
    val saleCount: Long = 0,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val grossSales: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val paidAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val refundedAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val outstandingAmount: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val cashCaptured: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val cardCaptured: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val walletCaptured: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val qrCaptured: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val mobileMoneyCaptured: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val loyaltyPointsCaptured: BigDecimal? = null,
    val terminals: List<TerminalReconciliationSummary> = emptyList(),
)
