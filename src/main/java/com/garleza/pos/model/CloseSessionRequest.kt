/*
 * Serializable payload holding a closing cash amount, read by a custom serializer, and an optional
 * note that defaults to null.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class CloseSessionRequest(
    @Serializable(with = FlexibleBigDecimalSerializer::class) val closingCashAmount: BigDecimal,
    val note: String? = null,
)
