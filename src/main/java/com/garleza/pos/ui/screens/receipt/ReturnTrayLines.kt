/*
 * Draws one row per sale line that has an item id, each with a checkbox and a text summary, then a
 * refund total row. Checkbox state is read from, and changes are handed to, the shared
 * selectedRefundItemIds set via RefundItemToggle.
 */
package com.garleza.pos.ui.screens.receipt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleLineEntity
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.asMoney
import java.math.BigDecimal

@Composable
internal fun ReturnTrayLines(
    lines: List<SaleLineEntity>,
    refundAmount: BigDecimal,
    sale: SaleAggregate?,
    selectedRefundItemIds: MutableState<Set<Long>>,
) {
    // A null sale gives an empty currency, but the rows are still drawn.
    val displayCurrency = sale?.sale?.currency ?: ""
    lines.forEach { line ->
        // Lines without an item id cannot be refunded individually
        val itemId = line.itemId ?: return@forEach
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Reading the state's value here makes each row recompose when the selection changes.
            // remember keyed on itemId keeps one handler per item.
            Checkbox(
                checked = itemId in selectedRefundIds(selectedRefundItemIds),
                onCheckedChange = remember(itemId) { RefundItemToggle(itemId, selectedRefundItemIds) },
            )
            // stripTrailingZeros shows a quantity of 2.000 as 2. A missing line total shows as
            // zero.
            Text(
                "${line.itemName} · ${sale?.let { remainingRefundQuantity(it, itemId) }?.stripTrailingZeros()?.toPlainString()} · ${(sale?.let { remainingRefundLineTotal(it, itemId) } ?: BigDecimal.ZERO).asMoney(displayCurrency)}",
            )
        }
    }
    // The total is taken from the caller, not summed from these rows.
    MetricRow("Refund total", refundAmount.asMoney(displayCurrency))
}

private fun selectedRefundIds(selectedRefundItemIds: MutableState<Set<Long>>): Set<Long> =
    selectedRefundItemIds.value
