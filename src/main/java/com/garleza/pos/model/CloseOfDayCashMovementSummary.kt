/*
 * Serializable close-of-day cash total for one movement type, holding a count, an amount and a
 * signed delta.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable
import java.math.BigDecimal

@Serializable
data class CloseOfDayCashMovementSummary(
    val movementType: String,
    val movementCount: Long,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val amount: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val signedDelta: BigDecimal
)
