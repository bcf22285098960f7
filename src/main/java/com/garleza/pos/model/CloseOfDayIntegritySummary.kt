/*
 * Carries close-of-day integrity results: expected cash, a flag for whether the drawer ledger
 * balanced, and counts of open sales and unresolved tenders.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * The BigDecimal field names a custom serializer because kotlinx.serialization has none built in.
 */
@Serializable
data class CloseOfDayIntegritySummary(
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val computedExpectedCash: BigDecimal,
    val drawerLedgerBalanced: Boolean,
    val openSaleCount: Long,
    val unresolvedTenderCount: Long,
)
