/*
 * Holds a serializable refund request for one sale session.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * An omitted lines field decodes as an empty list, and amount is read as a BigDecimal through its
 * own serializer.
 */
@Serializable
data class RefundSaleRequest(
    val sessionId: String,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val amount: BigDecimal,
    val reason: String,
    val returnToStock: Boolean,
    val lines: List<RefundLineRequest> = emptyList(),
)
