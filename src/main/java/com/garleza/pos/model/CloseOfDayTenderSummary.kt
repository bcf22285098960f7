/*
 * Serializable per-tender totals: a type string, a Long count and three BigDecimal amounts.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Each amount is handled by FlexibleBigDecimalSerializer, and netAmount is stored as given rather
 * than derived from the captured and refunded amounts.
 */
@Serializable
data class CloseOfDayTenderSummary(
    val tenderType: String,
    val tenderCount: Long,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val capturedAmount: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val refundedAmount: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val netAmount: BigDecimal,
)
