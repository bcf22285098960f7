/*
 * Reports screen state combining store labels, the close-of-day snapshot, recent sales,
 * reconciliation, tender mix, exceptions, export and verified close packs and a message.
 */
package com.garleza.pos.ui.screens.reports

import com.garleza.pos.data.repository.PosCloseOfDaySnapshot
import com.garleza.pos.data.repository.VerifiedCloseOfDayPack
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.model.StoreReconciliationSummary
import com.garleza.pos.reports.CloseOfDayException
import com.garleza.pos.reports.CloseOfDaySharePackage

/**
 * Every field has a default, so ReportsUiState() is a blank state with an empty snapshot, empty
 * lists and null optionals.
 */
data class ReportsUiState(
    val storeName: String? = null,
    val storeAlias: String? = null,
    val terminalCode: String? = null,
    val cashierName: String? = null,
    val sessionRef: String? = null,
    val currency: String? = null,
    val closeOfDay: PosCloseOfDaySnapshot = PosCloseOfDaySnapshot(),
    val recentSales: List<SaleAggregate> = emptyList(),
    val remoteReconciliation: StoreReconciliationSummary? = null,
    val tenderMix: List<TenderMixEntry> = emptyList(),
    val exceptions: List<CloseOfDayException> = emptyList(),
    val exportPackage: CloseOfDaySharePackage? = null,
    val authoritativeClosePack: VerifiedCloseOfDayPack? = null,
    val message: String? = null,
)
