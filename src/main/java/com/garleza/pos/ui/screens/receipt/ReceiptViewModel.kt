/*
 * Drives the receipt screen by merging the filtered recent sales, the print service's pending job
 * count and a status message into one state stream. It also runs refunds and reprints on the view
 * model's scope. Both actions report their outcome only by writing the shared message flow, which
 * the combined state then carries to the UI.
 */
package com.garleza.pos.ui.screens.receipt

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.garleza.pos.PosApplication
import com.garleza.pos.db.PrintJobStatus
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.model.RefundLineRequest

import java.math.BigDecimal

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ReceiptViewModel(application: Application) : AndroidViewModel(application) {
    private val container = (application as PosApplication).container
    private val repository = container.posRepository
    private val printService = container.receiptPrintService
    /**
     * Single status line shared by both actions; each write replaces the previous text, so
     * overlapping actions show whichever finishes last.
     */
    private val message = MutableStateFlow<String?>(null)

    /**
     * The UI sees the default state until every source has emitted. The upstream stays active for
     * 5 seconds after the last subscriber leaves, so brief gaps do not restart it.
     */
    val uiState: StateFlow<ReceiptUiState> = combine(
        ReceiptFilteredSalesFlow(repository.recentSales),
        printService.pendingJobs,
        message
    ) { sales, pendingJobs, currentMessage ->
        ReceiptUiState(sales, pendingJobs, currentMessage)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = ReceiptUiState()
    )

    fun refundWithSupervisorApproval(
        localSaleId: String,
        amount: BigDecimal,
        lines: List<RefundLineRequest>,
        supervisorQuery: String,
        pin: String,
        reason: String,
        returnToStock: Boolean,
        basketSnapshot: String
    ) {
        viewModelScope.launch {
            runCatching {
                // Authorization runs first, so if it throws or is not approved, refundSale is
                // skipped and the exception or denial message is shown.
                val approval = repository.authorizeSupervisorOverride(
                    supervisorQuery = supervisorQuery,
                    pin = pin,
                    actionType = "REFUND_SALE",
                    reason = reason,
                    basketSnapshot = basketSnapshot,
                    saleLocalId = localSaleId
                )
                check(approval.approved) { approval.message }
                // Any exception from refundSale also lands in onFailure, and its message replaces
                // the text; a null message clears it.
                repository.refundSale(localSaleId, amount, lines, reason, returnToStock)
            }.onSuccess { message.value = "Refund recorded." }
                .onFailure { message.value = it.message }
        }
    }

    fun reprint(receipt: ReceiptEntity) {
        viewModelScope.launch {
            runCatching {
                // The returned job's status picks the message; a thrown exception shows fixed text
                // and its own message is discarded.
                printService.enqueueAndPrint(receipt)
            }
                .onSuccess { job ->
                    message.value = when (job.jobStatus) {
                        PrintJobStatus.PRINTED ->
                            "The printer confirmed the reprint."
                        PrintJobStatus.SUBMITTED_UNCONFIRMED ->
                            "Reprint bytes were sent, but this printer cannot confirm paper output. Check the receipt before trying again."
                        PrintJobStatus.FAILED ->
                            "Printer unavailable. The reprint is retained for retry."
                        // A blocked job shows its own lastError when present, otherwise a generic
                        // prompt; any other status is reported as queued.
                        PrintJobStatus.BLOCKED ->
                            job.lastError ?: "Reprint needs operator attention."
                        else -> "Reprint queued."
                    }
                }
                .onFailure { message.value = "The reprint could not be queued." }
        }
    }
}
