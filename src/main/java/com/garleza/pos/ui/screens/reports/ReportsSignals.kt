/*
 * Groups the close-of-day snapshot, recent sales and the optional reconciliation, export package
 * and message; every field name and type matches one in ReportsUiState.
 */
package com.garleza.pos.ui.screens.reports

import com.garleza.pos.data.repository.PosCloseOfDaySnapshot
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.model.StoreReconciliationSummary
import com.garleza.pos.reports.CloseOfDaySharePackage

internal data class ReportsSignals(
    val closeOfDay: PosCloseOfDaySnapshot,
    val recentSales: List<SaleAggregate>,
    val remoteReconciliation: StoreReconciliationSummary?,
    val exportPackage: CloseOfDaySharePackage?,
    val message: String?,
)
