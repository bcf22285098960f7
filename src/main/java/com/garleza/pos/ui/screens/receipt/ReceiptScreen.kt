/*
 * Shows a receipts screen that lists recent sales and runs a supervisor-approved refund for one of
 * them. ReceiptScreen reads its state from ReceiptViewModel, keeps the refund dialog's fields in
 * local state, and opens the override dialog whenever a sale id is pending. Inside the dialog, the
 * remaining-refund helpers compare a sale's lines with its completed refunds. From that they work
 * out which items can still be returned, what each is worth, and which request lines to send.
 * Approval passes all of this to the view model and clears the dialog state.
 */
package com.garleza.pos.ui.screens.receipt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleLineEntity
import com.garleza.pos.model.RefundLineRequest
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.SectionCard
import com.garleza.pos.ui.common.SupervisorOverrideDialog
import java.math.BigDecimal

@Composable
fun ReceiptScreen(
    screenModel: ReceiptViewModel = viewModel()
) {
    // Each new state from the view model recomposes the screen, so the dialog's amounts are
    // recomputed from the latest recent sales.
    val uiState by screenModel.uiState.collectAsState()
    // The pending sale id, snapshot and checked item ids use plain remember, so they are lost when
    // the activity is recreated and the dialog closes. The supervisor fields, reason and stock
    // flag below use rememberSaveable and are restored.
    val pendingRefundSaleId = remember { mutableStateOf<String?>(null) }
    val pendingRefundSnapshot = remember { mutableStateOf("") }
    val selectedRefundItemIds = remember { mutableStateOf<Set<Long>>(emptySet()) }
    val supervisorQuery = rememberSaveable { mutableStateOf("") }
    val supervisorPin = rememberSaveable { mutableStateOf("") }
    val refundReason = rememberSaveable { mutableStateOf("Customer return") }
    val returnToStock = rememberSaveable { mutableStateOf(false) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        contentPadding = PaddingValues(16.dp)
    ) {
        item {
            ReceiptSummaryHeader(uiState = uiState)
        }

        item {
            RecentSalesHeader()
        }

        // Rows are keyed by localSaleId so they keep their identity when the list changes; Compose
        // requires these keys to be unique within the list.
        items(uiState.recentSales, key = { it.sale.localSaleId }) { sale ->
            SaleRefundRow(
                aggregate = sale,
                screenModel = screenModel,
                pendingRefundSaleId = pendingRefundSaleId,
                pendingRefundSnapshot = pendingRefundSnapshot,
                selectedRefundItemIds = selectedRefundItemIds
            )
        }
    }

    // The dialog shows exactly while a sale id is pending; every row receives the same holders
    // that drive it.
    if (pendingRefundSaleId.value != null) {
        // If the pending sale is no longer among recentSales, sale is null, no lines are
        // refundable and the amount stays zero, so approval does nothing.
        val sale = uiState.recentSales.firstOrNull { it.sale.localSaleId == pendingRefundSaleId.value }
        val refundableLines = sale?.let(::remainingRefundLines).orEmpty()
        val selectedLines = refundableLines.filter { it.itemId != null && it.itemId in selectedRefundItemIds.value }
        // Each checked item is refunded for all that is left of it. Example: 3 sold for 30.00 with
        // one unit already refunded for 10.00 adds 20.00 here and gives quantity 2 below.
        val refundAmount = selectedLines.fold(BigDecimal.ZERO) { sum, line ->
            sum + (line.itemId?.let { itemId -> sale?.let { remainingRefundLineTotal(it, itemId) } } ?: BigDecimal.ZERO)
        }
        // Each request line carries the item's whole remaining quantity, never a partial count.
        val refundLines = selectedLines.mapNotNull { line ->
            line.itemId?.let { itemId ->
                RefundLineRequest(
                    itemId = itemId,
                    quantity = sale?.let { remainingRefundQuantity(it, itemId) } ?: BigDecimal.ZERO
                )
            }
        }
        // onApprove does nothing while no checked line has anything left to refund. In that case
        // it also leaves the dialog and its fields untouched. Both approve and dismiss reset every
        // field, and the reason goes back to "Customer return". The approval sends
        // pendingRefundSnapshot as basketSnapshot.
        SupervisorOverrideDialog(
            title = "Supervisor Approval Required",
            message = "Choose returned items, then enter a supervisor username or badge and override PIN.",
            usernameOrBadge = supervisorQuery.value,
            onUsernameOrBadgeChange = { supervisorQuery.value = it },
            pin = supervisorPin.value,
            onPinChange = { supervisorPin.value = it },
            reason = refundReason.value,
            onReasonChange = { refundReason.value = it },
            requestLabel = "Approve refund",
            onApprove = {
                val saleId = pendingRefundSaleId.value ?: return@SupervisorOverrideDialog
                if (refundLines.isEmpty() || refundAmount <= BigDecimal.ZERO) return@SupervisorOverrideDialog
                screenModel.refundWithSupervisorApproval(
                    localSaleId = saleId,
                    amount = refundAmount,
                    lines = refundLines,
                    supervisorQuery = supervisorQuery.value,
                    pin = supervisorPin.value,
                    reason = refundReason.value,
                    returnToStock = returnToStock.value,
                    basketSnapshot = pendingRefundSnapshot.value
                )
                pendingRefundSaleId.value = null
                pendingRefundSnapshot.value = ""
                selectedRefundItemIds.value = emptySet()
                supervisorQuery.value = ""
                supervisorPin.value = ""
                refundReason.value = "Customer return"
                returnToStock.value = false
            },
            onDismiss = {
                pendingRefundSaleId.value = null
                pendingRefundSnapshot.value = ""
                selectedRefundItemIds.value = emptySet()
                supervisorQuery.value = ""
                supervisorPin.value = ""
                refundReason.value = "Customer return"
                returnToStock.value = false
            }
        ) {
            // The checked ids live in selectedRefundItemIds, which ReturnTrayLines receives;
            // changing them recomputes the amount and request lines above.
            SectionCard(
                title = "Return tray",
                subtitle = "Only checked items are included in this refund.",
                tone = AccentTone.Neutral
            ) {
                ReturnTrayLines(
                    lines = refundableLines,
                    refundAmount = refundAmount,
                    sale = sale,
                    selectedRefundItemIds = selectedRefundItemIds
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The flag is passed to the view model as returnToStock when the refund is
                // approved.
                Checkbox(checked = returnToStock.value, onCheckedChange = { returnToStock.value = it })
                Text("Return refunded goods to store stock")
            }
        }
    }
}

/**
 * Only refunds with status COMPLETED count as already returned; refunds in any other status leave
 * the quantity and total refundable.
 */
private fun SaleAggregate.completedRefundIds(): Set<String> =
    refunds.filter { it.status == "COMPLETED" }.map { it.remoteRefundId }.toSet()

// Sold quantity minus what completed refunds already returned, never below zero.
internal fun remainingRefundQuantity(sale: SaleAggregate, itemId: Long): BigDecimal {
    // Reads the first sale line for the item; an item that is not in the sale gives zero sold and
    // so zero remaining.
    val sold = sale.lines.firstOrNull { it.itemId == itemId }?.quantity ?: BigDecimal.ZERO
    val completed = sale.completedRefundIds()
    val refunded = sale.refundLines
        .filter { it.itemId == itemId && it.remoteRefundId in completed }
        .fold(BigDecimal.ZERO) { sum, line -> sum + line.quantity }
    // Example: 2 sold with completed refund lines of 1 and 1.5 gives 2 − 2.5, which is clamped to
    // 0.
    return (sold - refunded).max(BigDecimal.ZERO)
}

/**
 * Same calculation as remainingRefundQuantity applied to money: the item's lineTotal minus the
 * lineTotal of its completed refund lines, clamped at zero. For example, 30.00 with 10.00 refunded
 * leaves 20.00.
 */
internal fun remainingRefundLineTotal(sale: SaleAggregate, itemId: Long): BigDecimal {
    val total = sale.lines.firstOrNull { it.itemId == itemId }?.lineTotal ?: BigDecimal.ZERO
    val completed = sale.completedRefundIds()
    val refunded = sale.refundLines
        .filter { it.itemId == itemId && it.remoteRefundId in completed }
        .fold(BigDecimal.ZERO) { sum, line -> sum + line.lineTotal }
    return (total - refunded).max(BigDecimal.ZERO)
}

/**
 * Lines without an itemId are never refundable, and lines with no remaining quantity drop out, so
 * fully refunded items disappear from the tray.
 */
internal fun remainingRefundLines(sale: SaleAggregate): List<SaleLineEntity> =
    sale.lines.filter { line -> line.itemId != null && remainingRefundQuantity(sale, line.itemId) > BigDecimal.ZERO }

/**
 * The pending print jobs and the outcome of the last reprint or refund.
 */
@Composable
private fun ReceiptSummaryHeader(uiState: ReceiptUiState) {
    SectionCard(
        title = "Receipts",
        subtitle = "Reprint receipts and refund paid sales.",
        tone = AccentTone.Brand
    ) {
        // The message line appears only when the state carries one.
        MetricRow("Pending print jobs", uiState.pendingPrintJobs.toString())
        uiState.message?.let { Text(it) }
    }
}

/**
 * Plain title placed as its own list item so it scrolls with the sale rows beneath it.
 */
@Composable
private fun RecentSalesHeader() {
    Text("Recent sales", style = MaterialTheme.typography.titleMedium)
}
