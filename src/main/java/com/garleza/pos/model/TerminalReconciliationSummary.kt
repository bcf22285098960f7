/*
 * Holds one terminal's reconciliation totals for serialization; only terminalCode is required, and
 * paidAmount is read and written through a custom BigDecimal serializer.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class TerminalReconciliationSummary(
    val terminalId: String? = null,
    val terminalCode: String,
    val checkoutLane: String? = null,
    val saleCount: Long = 0,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val paidAmount: BigDecimal? = null,
)
