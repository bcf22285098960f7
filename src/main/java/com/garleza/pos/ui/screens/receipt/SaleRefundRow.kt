/*
 * Renders one sale as a card in a lazy list. The card shows a title, the total, paid and refunded
 * amounts, the line items, an optional reprint button and the refund controls. It reads a
 * SaleAggregate and changes screen state only through the three MutableState holders passed in.
 * The refund button fills those holders so the screen can open the return tray for this sale, and
 * the reprint button calls ReceiptViewModel.reprint. Small factory functions build the click
 * handlers as lambdas.
 */
package com.garleza.pos.ui.screens.receipt

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.KpiStrip
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.SectionCard
import com.garleza.pos.ui.common.StatusPill
import com.garleza.pos.ui.common.asMoney
import java.math.BigDecimal

@Composable
internal fun LazyItemScope.SaleRefundRow(
    aggregate: SaleAggregate,
    screenModel: ReceiptViewModel,
    pendingRefundSaleId: MutableState<String?>,
    pendingRefundSnapshot: MutableState<String>,
    selectedRefundItemIds: MutableState<Set<Long>>,
) {
    // A refund still pending or under manual review blocks starting another one.
    val activeRefund = aggregate.refunds.any { it.status == "PENDING" || it.status == "MANUAL_REVIEW" }
    // The title falls back from receipt number to sale reference to local sale id. The tone stays
    // Brand while some paid amount is still unrefunded and turns Positive otherwise. For example,
    // paid 10.00 and refunded 10.00 gives Positive.
    SectionCard(
        title = aggregate.receipt?.receiptNumber ?: aggregate.sale.saleReference ?: aggregate.sale.localSaleId,
        subtitle = aggregate.sale.saleReference ?: "Local sale",
        tone = if (aggregate.sale.paidAmount > aggregate.sale.refundedAmount) AccentTone.Brand else AccentTone.Positive,
    ) {
        KpiStrip(
            listOf(
                "Total" to aggregate.sale.totalAmount.asMoney(aggregate.sale.currency),
                "Paid" to aggregate.sale.paidAmount.asMoney(aggregate.sale.currency),
                "Refunded" to aggregate.sale.refundedAmount.asMoney(aggregate.sale.currency),
            ),
        )
        SelectionContainer {
            ReceiptLines(aggregate)
        }
        // The reprint button appears only when the sale has a receipt entity.
        aggregate.receipt?.let { receipt ->
            Button(onClick = ReceiptPrintAction(screenModel, receipt), modifier = Modifier.fillMaxWidth()) {
                ReceiptPrintLabel()
            }
        }
        // This label depends only on whether any amount has been refunded, not on stock records.
        MetricRow("Stock return", if (aggregate.sale.refundedAmount > BigDecimal.ZERO) "Handled during refund" else "Awaiting decision")
        // If no refund is active and paid does not exceed refunded, for example paid 5.00 and
        // refunded 5.00, neither the pill nor the button is shown.
        if (activeRefund) {
            StatusPill(text = "Refund awaiting provider reconciliation", tone = AccentTone.Warning)
        } else if (aggregate.sale.paidAmount > aggregate.sale.refundedAmount) {
            Button(
                onClick = ReceiptRefundAction(
                    aggregate,
                    pendingRefundSaleId,
                    selectedRefundItemIds,
                    pendingRefundSnapshot
                ),
                modifier = Modifier.fillMaxWidth()
            ) {
                ReceiptRefundLabel()
            }
        }
    }
}

/**
 * The sale's lines in line order: name and quantity, then the line total.
 */
@Composable
private fun ReceiptLines(aggregate: SaleAggregate) {
    Column {
        // Sorting by lineNumber fixes the display order whatever the stored order.
        // stripTrailingZeros shows 2.000 as 2, and toPlainString keeps a quantity such as 10 from
        // printing as 1E+1.
        aggregate.lines.sortedBy { it.lineNumber }.forEach { line ->
            MetricRow(
                "${line.itemName} x ${line.quantity.stripTrailingZeros().toPlainString()}",
                line.lineTotal.asMoney(aggregate.sale.currency)
            )
        }
    }
}

@Composable
private fun ReceiptPrintLabel() {
    Text("Reprint receipt")
}

@Composable
private fun ReceiptRefundLabel() {
    Text("Refund items")
}

/**
 * Returns a click handler that reprints the given receipt through the view model.
 */
private fun ReceiptPrintAction(
    screenModel: ReceiptViewModel,
    receipt: ReceiptEntity,
): () -> Unit = { screenModel.reprint(receipt) }

/**
 * Opens the return tray for this sale with nothing checked. The snapshot records what remained
 * refundable when the tray opened, e.g. "Tea:2.000:3.00 | Milk:1.000:1.20", and is sent with the approval.
 */
private fun ReceiptRefundAction(
    aggregate: SaleAggregate,
    pendingRefundSaleId: MutableState<String?>,
    selectedRefundItemIds: MutableState<Set<Long>>,
    pendingRefundSnapshot: MutableState<String>,
): () -> Unit = {
    pendingRefundSaleId.value = aggregate.sale.localSaleId
    selectedRefundItemIds.value = emptySet()
    pendingRefundSnapshot.value = remainingRefundLines(aggregate).joinToString(" | ") { line ->
        val itemId = requireNotNull(line.itemId)
        "${line.itemName}:${remainingRefundQuantity(aggregate, itemId).toPlainString()}:" +
            remainingRefundLineTotal(aggregate, itemId).toPlainString()
    }
}
