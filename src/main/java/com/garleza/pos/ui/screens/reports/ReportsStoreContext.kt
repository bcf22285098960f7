/*
 * Optional store and session labels, all defaulting to null, matching ReportsUiState's first six
 * fields.
 */
package com.garleza.pos.ui.screens.reports

internal data class ReportsStoreContext(
    val storeName: String? = null,
    val storeAlias: String? = null,
    val terminalCode: String? = null,
    val cashierName: String? = null,
    val sessionRef: String? = null,
    val currency: String? = null,
)
