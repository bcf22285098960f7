/*
 * Immutable snapshot of store identity and pending-work counts; its defaults form the empty
 * starting state.
 */
package com.garleza.pos.ui.screens.capabilities

data class CapabilitiesUiState(
    val storeName: String? = null,
    val storeAlias: String? = null,
    val terminalCode: String? = null,
    val openSalesCount: Int = 0,
    val syncQueueCount: Int = 0,
    val pendingElectronicTenders: Int = 0
)
