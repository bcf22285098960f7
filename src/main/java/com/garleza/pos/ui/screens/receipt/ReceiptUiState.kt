/*
 * Immutable snapshot the receipt screen renders; the defaults describe an empty, idle screen.
 */
package com.garleza.pos.ui.screens.receipt

import com.garleza.pos.db.SaleAggregate

data class ReceiptUiState(
    val recentSales: List<SaleAggregate> = emptyList(),
    val pendingPrintJobs: Int = 0,
    val message: String? = null
)
