package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/** Sales counts and amounts for a close-of-day summary. */
@Serializable
data class CloseOfDaySalesSummary(
    val completedSaleCount: Long,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val grossSales: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val capturedAmount: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val refundedOnSales: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val outstandingAmount: BigDecimal,
    val voidedSaleCount: Long,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val voidedAmount: BigDecimal,
    val openSaleCount: Long,
)
