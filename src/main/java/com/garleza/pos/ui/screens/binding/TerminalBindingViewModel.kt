/*
 * Drives the terminal binding screen by merging the repository's stores and active binding with
 * locally held message and progress flags into one UI state. On creation it seeds demo data if
 * needed. enrollTerminal passes an activation code to the enrollment manager, raises the progress
 * flag during the call and reports the outcome through the message.
 */
package com.garleza.pos.ui.screens.binding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garleza.pos.PosApplication
import com.garleza.pos.data.repository.PosRepository
import com.garleza.pos.terminal.TerminalEnrollmentManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TerminalBindingViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: PosRepository = (application as PosApplication).container.posRepository
    private val enrollmentManager: TerminalEnrollmentManager =
        (application as PosApplication).container.terminalEnrollmentManager
    /**
     * UI-only state combined into uiState with the repository flows, so changing either value
     * emits a new whole state.
     */
    private val message = MutableStateFlow<String?>(null)
    private val isEnrolling = MutableStateFlow(false)

    val uiState: StateFlow<TerminalBindingUiState> = combine(
        repository.stores,
        repository.activeBinding,
        message,
        isEnrolling
    ) { stores, binding, alertMessage, enrolling ->
        TerminalBindingUiState(
            stores = stores,
            activeBinding = binding,
            message = alertMessage,
            isEnrolling = enrolling
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TerminalBindingUiState())

    init {
        viewModelScope.launch {
            repository.seedDemoDataIfNeeded()
        }
    }

    fun enrollTerminal(activationCode: String) {
        viewModelScope.launch {
            isEnrolling.value = true
            message.value = "Enrolling terminal…"
            // Enrollment errors become the shown message instead of ending the coroutine, and an
            // error without a message falls back to the generic text.
            runCatching {
                enrollmentManager.enroll(activationCode)
            }.onSuccess { binding ->
                message.value = "Enrolled ${binding.terminalCode} for lane ${binding.checkoutLane}."
            }.onFailure { error ->
                message.value = error.message ?: "Terminal enrollment failed."
            }
            // Reached after success or failure, so the progress flag is always cleared.
            isEnrolling.value = false
        }
    }
}
