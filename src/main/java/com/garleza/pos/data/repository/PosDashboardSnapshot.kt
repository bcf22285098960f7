/*
 * Holds the dashboard's store, terminal, cashier and session labels beside open-sale counts and
 * expected cash, as one immutable value.
 */
package com.garleza.pos.data.repository

import java.math.BigDecimal

/**
 * Text fields default to null and numeric fields to zero.
 */
data class PosDashboardSnapshot(
    val storeName: String? = null,
    val storeAlias: String? = null,
    val terminalCode: String? = null,
    val checkoutLane: String? = null,
    val cashierName: String? = null,
    val sessionRef: String? = null,
    val currency: String? = null,
    val openSalesCount: Int = 0,
    val pendingElectronicTenders: Int = 0,
    val expectedCash: BigDecimal = BigDecimal.ZERO,
    val syncQueueCount: Int = 0,
)
