/*
 * Holds close-of-day money totals as BigDecimal and counts as Int in one immutable value.
 */
package com.garleza.pos.data.repository

import java.math.BigDecimal

/**
 * All fields default to zero, so a no-argument instance is an all-zero summary.
 */
data class PosCloseOfDaySnapshot(
    val openingFloat: BigDecimal = BigDecimal.ZERO,
    val expectedCash: BigDecimal = BigDecimal.ZERO,
    val grossSales: BigDecimal = BigDecimal.ZERO,
    val paidSales: BigDecimal = BigDecimal.ZERO,
    val refundedSales: BigDecimal = BigDecimal.ZERO,
    val outstandingSales: BigDecimal = BigDecimal.ZERO,
    val pendingElectronicTenders: Int = 0,
    val totalSalesCount: Int = 0,
    val syncQueueCount: Int = 0,
)
