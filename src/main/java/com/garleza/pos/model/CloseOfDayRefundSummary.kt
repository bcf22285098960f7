/*
 * Carries the day's refund count and total refunded amount for close-of-day reporting.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * The amount uses the same custom BigDecimal serializer as the integrity summary.
 */
@Serializable
data class CloseOfDayRefundSummary(
    val refundCount: Long,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val refundedAmount: BigDecimal,
)
