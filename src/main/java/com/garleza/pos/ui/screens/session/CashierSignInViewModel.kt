/*
 * Drives cashier sign-in by merging the repository's active cashier and terminal binding with a
 * local notice into one screen state. Saving or clearing runs in viewModelScope. The repository
 * change reaches the screen through the combined flow, while the notice is set here.
 */
package com.garleza.pos.ui.screens.session

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garleza.pos.PosApplication
import com.garleza.pos.data.repository.PosRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CashierSignInViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast assumes the app's Application class is PosApplication; any other class throws at
     * construction.
     */
    private val repository: PosRepository = (application as PosApplication).container.posRepository
    private val message = MutableStateFlow<String?>(null)

    /**
     * Emits only after all three flows have produced a value, starts from an all-null state, and
     * keeps upstream collection alive 5 seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<CashierSignInUiState> =
        combine(repository.activeCashier, repository.activeBinding, message) { cashier, binding, notice ->
            CashierSignInUiState(
                activeCashier = cashier,
                terminalCode = binding?.terminalCode,
                message = notice
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), CashierSignInUiState())

    fun saveCashier(cashierName: String, cashierId: String) {
        viewModelScope.launch {
            runCatching {
                // An ID such as " 12 " becomes 12; blank or non-numeric text passes null instead
                // of failing.
                repository.setCashierIdentity(cashierName, cashierId.trim().toLongOrNull())
            }.onSuccess {
                message.value = "Cashier saved for this terminal."
            }.onFailure {
                // A throwable without a message sets null, which clears any earlier notice.
                message.value = it.message
            }
        }
    }

    fun clearCashier() {
        viewModelScope.launch {
            repository.clearCashierIdentity()
            message.value = "Cashier cleared."
        }
    }
}
