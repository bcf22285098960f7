/*
 * Holds one close-of-day exception entry for kotlinx serialization.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * The amount is optional: it defaults to null when absent and is read and written through a custom
 * serializer.
 */
@Serializable
data class CloseOfDayExceptionSummary(
    val code: String,
    val severity: String,
    val count: Long,

    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val amount: BigDecimal? = null,

    val message: String
)
