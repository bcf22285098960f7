/*
 * Holds one cashier session's identifiers, terminal and cashier details, status, currency, cash
 * amounts and timestamps as a kotlinx serializable value, with storeId and the money fields going
 * through their own serializers instead of the default ones.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Fields that default to null may be missing from the input and then decode as null, while id,
 * sessionRef, terminalId, status and currency must be present; the timestamps stay as unparsed
 * strings.
 */
@Serializable
data class CashierSessionSummary(
    val id: String,
    val sessionRef: String,
    @Serializable(with = FlexibleLongSerializer::class) val storeId: Long? = null,
    val terminalId: String,
    val terminalCode: String? = null,
    val laneCode: String? = null,
    val cashierSubject: String? = null,
    val cashierUsername: String? = null,
    val status: PosSessionStatus,
    val currency: String,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val openingFloat: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val closingCash: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val expectedCash: BigDecimal? = null,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class) val variance: BigDecimal? = null,
    val closeNote: String? = null,
    val openedAt: String? = null,
    val closedAt: String? = null,
    val submittedAt: String? = null
)
