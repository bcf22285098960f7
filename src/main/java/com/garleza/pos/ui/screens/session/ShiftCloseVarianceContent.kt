/*
 * Shows the opening float and expected cash for the current session and lets the cashier type the
 * counted cash. The variance is recomputed from the text field on every recomposition. The button
 * either sets pendingVarianceApproval when the count differs from the expected cash or calls
 * closeSession with the raw text.
 */
package com.garleza.pos.ui.screens.session

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.asMoney
import com.garleza.pos.ui.common.toMoneyOrNull

import java.math.BigDecimal

@Composable
internal fun ShiftCloseVarianceContent(
    session: CashierSessionEntity?,
    closingCash: MutableState<String>,
    screenModel: ShiftViewModel,
    overrideReason: MutableState<String>,
    pendingVarianceApproval: MutableState<Boolean>
) {
    MetricRow("Opening float", session?.openingFloat?.asMoney(session.currency) ?: "0.00")
    MetricRow("Expected cash", session?.expectedCash?.asMoney(session.currency) ?: "0.00")
    val closingAmount = closingCash.value.toMoneyOrNull()
    // Counted minus expected, with a missing session treated as zero expected. For example, 120.00
    // counted against 100.00 expected gives 20.00, and unparseable text gives null.
    val variance = closingAmount?.let { counted -> counted.subtract(session?.expectedCash ?: BigDecimal.ZERO) }
    // Shows -- when there is no session or no parseable count.
    MetricRow("Variance", session?.let { current -> variance?.asMoney(current.currency) } ?: "--")
    OutlinedTextField(
        value = closingCash.value,
        onValueChange = { v -> closingCash.value = v },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Counted cash") },
        singleLine = true
    )
    Button(
        onClick = {
            val counted = closingCash.value.toMoneyOrNull()
            val expected = session?.expectedCash ?: BigDecimal.ZERO
            // A counted amount that differs from expected cash needs supervisor approval first
            if (counted != null && counted.compareTo(expected) != 0) {
                pendingVarianceApproval.value = true
            } else {
                // An empty or unparseable count also reaches this branch, and closeSession then
                // gets the raw text.
                screenModel.closeSession(closingCash.value)
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("Close shift")
    }
}
