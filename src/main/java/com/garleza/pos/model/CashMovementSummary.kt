/*
 * Serializable record of one cash movement in a session, with money fields decoded through
 * FlexibleBigDecimalSerializer.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class CashMovementSummary(
    val id: String,
    val sessionId: String,
    val movementType: CashMovementType,
    @Serializable(with = FlexibleBigDecimalSerializer::class) val amount: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class) val signedDelta: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class) val expectedCashAfter: BigDecimal,
    val reason: String,
    val authorizationReference: String? = null,
    val actorSubject: String? = null,
    val occurredAt: String? = null
)
