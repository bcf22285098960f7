/*
 * Serializable reward record giving its type, points cost, an optional monetary value, and whether
 * it is active.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class PosRewardSummary(
    val id: String,
    val name: String,
    val rewardType: String,
    val pointsCost: Int,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val rewardValue: BigDecimal? = null,
    val active: Boolean = true
)
