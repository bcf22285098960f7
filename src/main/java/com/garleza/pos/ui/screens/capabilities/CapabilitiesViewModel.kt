/*
 * Maps each dashboard emission from the repository, field by field, into CapabilitiesUiState and
 * exposes it as a StateFlow in viewModelScope. Collectors get the default state until the first
 * dashboard value arrives.
 */
package com.garleza.pos.ui.screens.capabilities

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garleza.pos.PosApplication
import com.garleza.pos.data.repository.PosRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class CapabilitiesViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast requires the app's Application to be PosApplication; any other type throws
     * ClassCastException.
     */
    private val repository: PosRepository = (application as PosApplication).container.posRepository

    /**
     * WhileSubscribed(5_000) keeps collecting for five seconds after the last subscriber leaves,
     * so short gaps such as rotation don't restart the upstream.
     */
    val uiState: StateFlow<CapabilitiesUiState> = repository.dashboard.map { dashboard ->
        CapabilitiesUiState(
            storeName = dashboard.storeName,
            storeAlias = dashboard.storeAlias,
            terminalCode = dashboard.terminalCode,
            openSalesCount = dashboard.openSalesCount,
            syncQueueCount = dashboard.syncQueueCount,
            pendingElectronicTenders = dashboard.pendingElectronicTenders
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        CapabilitiesUiState()
    )
}
