/*
 * Holds a cash movement's type, amount, reason and optional authorization reference as a
 * serializable record.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Authorization reference defaults to null, so decoded input may omit it.
 */
@Serializable
data class CashMovementRequest(
    val movementType: CashMovementType,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val amount: BigDecimal,
    val reason: String,
    val authorizationReference: String? = null,
)
