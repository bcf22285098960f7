/*
 * Per-outcome counts for a print retry run, plus jobs still remaining.
 */
package com.garleza.pos.printer

data class PrintRetrySummary(
    val attempted: Int,
    val deviceConfirmed: Int,
    val submittedUnconfirmed: Int,
    val remaining: Int,
)
