/*
 * Composable content that renders the checkout KPI strip from the view model's UI state and the
 * current draft lines. Because uiState.value and the snapshot list are read during composition,
 * Compose recomposes the strip when either one changes.
 */
package com.garleza.pos.ui.screens.checkout

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.ui.common.KpiStrip
import com.garleza.pos.ui.common.asMoney
import com.garleza.pos.ui.common.orDash
import java.math.BigDecimal

internal class KpiStripContent(
    private val draftLines: SnapshotStateList<PosSaleDraftLine>,
    private val uiState: State<CheckoutUiState>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val state = uiState.value
        // Sums quantity times unitPrice over all lines from zero, so an empty draft shows 0; for
        // example, 2 × 1.50 plus 1 × 3.00 gives 6.00.
        val draftTotal = draftLines.fold(BigDecimal.ZERO) { total, line ->
            total + line.quantity.multiply(line.unitPrice)
        }
        // Without an engagement policy, the Rewards tile shows the fixed "Default policy" text.
        val policyLabel = state.engagementPolicy?.programName ?: "Default policy"
        KpiStrip(
            listOf(
                "Session" to state.sessionRef.orDash(),
                "Open Sales" to state.activeSales.size.toString(),
                "Catalog Items" to state.catalogItems.size.toString(),
                "Draft Total" to draftTotal.asMoney(state.currency),
                "Rewards" to policyLabel,
            ),
            Modifier.padding(top = 6.dp),
        )
    }
}
