/*
 * Bundles the store, terminal, cashier and session identity, cash counts, sales totals, captured
 * amounts per tender, queue counts, recent sales, exceptions and supervisor sign-off for one
 * close-of-day export.
 */
package com.garleza.pos.reports

import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.model.StoreReconciliationSummary
import java.math.BigDecimal
import java.time.Instant

/**
 * Every value is passed in as given, and nothing here checks that variance or the totals agree
 * with one another. Only remoteReconciliation may be null.
 */
data class CloseOfDayExportPayload(
    val storeName: String,
    val storeAlias: String,
    val terminalCode: String,
    val cashierName: String,
    val sessionRef: String,
    val generatedAt: Instant,
    val currency: String,
    val timeZone: String,
    val openingFloat: BigDecimal,
    val expectedCash: BigDecimal,
    val countedCash: BigDecimal,
    val variance: BigDecimal,
    val grossSales: BigDecimal,
    val paidSales: BigDecimal,
    val refundedSales: BigDecimal,
    val outstandingSales: BigDecimal,
    val syncQueueCount: Int,
    val pendingElectronicTenders: Int,
    val cardCaptured: BigDecimal,
    val walletCaptured: BigDecimal,
    val qrCaptured: BigDecimal,
    val mobileMoneyCaptured: BigDecimal,
    val loyaltyPointsCaptured: BigDecimal,
    val remoteReconciliation: StoreReconciliationSummary?,
    val recentSales: List<SaleAggregate>,
    val exceptions: List<CloseOfDayException>,
    val supervisorName: String,
    val signOffReason: String,
)
