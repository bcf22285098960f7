/*
 * Serializable session-open request; openingFloat may be omitted, defaults to null, and goes
 * through a custom nullable BigDecimal serializer.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class OpenSessionRequest(
    val terminalId: String,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val openingFloat: BigDecimal? = null,
    val currency: String,
)
