/*
 * Serializable refund line pairing an item id with a BigDecimal quantity, whose encoding goes
 * through FlexibleBigDecimalSerializer.
 */
package com.garleza.pos.model

import java.math.BigDecimal

import kotlinx.serialization.Serializable

@Serializable
data class RefundLineRequest(
    val itemId: Long,
    @Serializable(with = FlexibleBigDecimalSerializer::class) val quantity: BigDecimal
)
