/*
 * Renders a customer's recent sales, each as a metric row of reference and total, followed by one
 * small line joining status, points and any applied offer with bullet separators.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.garleza.pos.model.PosCustomerActivityEntrySummary
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.asMoney

@Composable
internal fun CurrentOrderActivityContent(activity: List<PosCustomerActivityEntrySummary>) {
    // Only the first three entries are shown, in list order; an empty list renders nothing.
    activity.take(3).forEach { entry ->
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Falls back to the sale reference without a receipt number, and shows just the
            // currency code when the total is null.
            MetricRow(entry.receiptNumber ?: entry.saleReference, entry.totalAmount?.asMoney(entry.currency) ?: entry.currency)
            Text(
                text = buildString {
                    append(entry.saleStatus)
                    // Null or zero counts add no segment; for example, 50 awarded appends " • +50
                    // pts".
                    if ((entry.loyaltyPointsAwarded ?: 0L) > 0L) append(" • +${entry.loyaltyPointsAwarded} pts")
                    if ((entry.loyaltyPointsRedeemed ?: 0L) > 0L) append(" • -${entry.loyaltyPointsRedeemed} pts")
                    entry.offer?.appliedPromotionTitle?.let { append(" • $it") }
                    entry.offer?.appliedRewardName?.let { append(" • $it") }
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
