/*
 * Exposes the repository's dashboard snapshot to the home screen as a StateFlow and, once per view
 * model, starts a bootstrap refresh followed by a refresh of pending electronic sales.
 */
package com.garleza.pos.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garleza.pos.PosApplication
import com.garleza.pos.data.repository.PosDashboardSnapshot
import com.garleza.pos.data.repository.PosRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: PosRepository = (application as PosApplication).container.posRepository

    val dashboard: StateFlow<PosDashboardSnapshot> = repository.dashboard
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), PosDashboardSnapshot())

    init {
        viewModelScope.launch {
            // Not wrapped in runCatching, so if this throws the coroutine ends and the
            // pending-sales refresh never runs.
            repository.refreshBootstrap(false)
            // Failures here are ignored
            runCatching {
                repository.refreshPendingElectronicSales()
            }
        }
    }
}
