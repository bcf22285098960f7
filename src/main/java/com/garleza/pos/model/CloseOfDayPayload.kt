/*
 * Holds one terminal session's close-of-day report for kotlinx.serialization: identifiers, four
 * BigDecimal money amounts, timestamps kept as plain strings, nested summaries, and who sealed it
 * and when.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Parameters with defaults are optional when decoding, so input missing cashierUsername or any of
 * the four lists still decodes as null or an empty list. Every other field must be present. The
 * amounts go through FlexibleBigDecimalSerializer.
 */
@Serializable
data class CloseOfDayPayload(
    val packVersion: Int,
    val sessionId: String,
    val sessionRef: String,
    val organizationId: Long,
    val storeId: Long,
    val terminalId: String,
    val terminalCode: String,
    val laneCode: String,
    val cashierSubject: String,
    val cashierUsername: String? = null,
    val status: String,
    val currency: String,
    @Serializable(with = FlexibleBigDecimalSerializer::class) val openingFloat: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class) val expectedCash: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class) val closingCash: BigDecimal,
    @Serializable(with = FlexibleBigDecimalSerializer::class) val variance: BigDecimal,
    val openedAt: String,
    val closedAt: String,
    val submittedAt: String,
    val sales: CloseOfDaySalesSummary,
    val refundsProcessed: CloseOfDayRefundSummary,
    val tenders: List<CloseOfDayTenderSummary> = emptyList(),
    val cashMovements: List<CloseOfDayCashMovementSummary> = emptyList(),
    val fiscalStatuses: List<CloseOfDayFiscalStatusSummary> = emptyList(),
    val integrity: CloseOfDayIntegritySummary,
    val exceptions: List<CloseOfDayExceptionSummary> = emptyList(),
    val sealedBySubject: String,
    val sealedAt: String,
)
