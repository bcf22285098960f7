/*
 * Backs the shift screen by merging the repository's active terminal binding, cashier and session
 * with a status message into one state stream. Each action parses the typed amount with
 * toMoneyOrNull, calls the repository inside viewModelScope, and writes either a success line
 * naming the session reference or the error's message into that same message flow. The screen
 * therefore learns every outcome only by collecting uiState.
 */
package com.garleza.pos.ui.screens.session

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garleza.pos.PosApplication
import com.garleza.pos.data.repository.PosRepository
import com.garleza.pos.ui.common.toMoneyOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ShiftViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: PosRepository = (application as PosApplication).container.posRepository
    /**
     * Holds the latest outcome text; it starts null and is only replaced by later actions, never
     * cleared here.
     */
    private val message = MutableStateFlow<String?>(null)

    /**
     * WhileSubscribed(5_000) keeps upstream collection alive for five seconds after the last
     * collector leaves, and the empty ShiftUiState() is shown until all four flows have emitted.
     */
    val uiState: StateFlow<ShiftUiState> = combine(
        repository.activeBinding,
        repository.activeCashier,
        repository.activeSession,
        message
    ) { binding, cashier, session, currentMessage ->
        ShiftUiState(
            terminalCode = binding?.terminalCode,
            cashierName = cashier?.cashierName,
            session = session,
            message = currentMessage
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ShiftUiState())

    fun openSession(openingFloat: String) {
        viewModelScope.launch {
            // If toMoneyOrNull returns null, error() throws with the prompt text before the
            // repository is called, and runCatching routes that to onFailure like any repository
            // exception.
            runCatching {
                repository.openSession(
                    openingFloat.toMoneyOrNull() ?: error("Enter a valid opening float")
                )
            }.onSuccess { session ->
                message.value = "Shift ${session.sessionRef} opened."
            }.onFailure { error ->
                message.value = error.message
            }
        }
    }

    fun closeSession(closingCash: String) {
        viewModelScope.launch {
            runCatching {
                repository.closeSession(
                    closingCash.toMoneyOrNull() ?: error("Enter a valid closing cash amount")
                )
            }.onSuccess { session ->
                message.value = "Shift ${session.sessionRef} closed."
            }.onFailure { error ->
                message.value = error.message
            }
        }
    }

    fun closeSessionWithSupervisorApproval(
        closingCash: String,
        supervisorQuery: String,
        pin: String,
        reason: String,
        basketSnapshot: String
    ) {
        viewModelScope.launch {
            runCatching {
                // The supervisor override must succeed before the shift is closed: a refusal
                // comes back as approved = false with the server's message.
                val approval = repository.authorizeSupervisorOverride(
                    supervisorQuery,
                    pin,
                    "CLOSE_SHIFT_VARIANCE",
                    reason,
                    basketSnapshot
                )
                // A refusal throws here with the server's message, so closeSession is skipped. The
                // closing amount is parsed only after the override call, so an invalid amount is
                // reported after approval was already requested.
                check(approval.approved) { approval.message }
                repository.closeSession(
                    closingCash.toMoneyOrNull() ?: error("Enter a valid closing cash amount")
                )
            }.onSuccess { session ->
                message.value = "Shift ${session.sessionRef} closed with supervisor approval."
            }.onFailure { error ->
                message.value = error.message
            }
        }
    }
}
