/*
 * Header card for the shift screen. Its title says whether a session is open, and a KPI strip
 * shows terminal, cashier, session reference and expected cash, all read from the shared
 * ShiftUiState.
 */
package com.garleza.pos.ui.screens.session

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.HeroCard
import com.garleza.pos.ui.common.KpiStrip
import com.garleza.pos.ui.common.StatusPill
import com.garleza.pos.ui.common.asMoney
import com.garleza.pos.ui.common.orDash

@Composable
internal fun ShiftSummaryCard(uiState: State<ShiftUiState>) {
    // The session is read once, so the title and the KPIs use the same snapshot, and a null
    // session means no open shift.
    val currentSession = uiState.value.session
    HeroCard(
        eyebrow = "Shift control",
        title = if (currentSession == null) "No open shift" else "Shift open",
        subtitle = "Open the drawer with a float, then count it and close the shift against the expected cash."
    ) {
        // Expected cash is formatted in the session's own currency. With no session, the whole
        // chain yields null before orDash is applied.
        KpiStrip(
            items = listOf(
                "Terminal" to uiState.value.terminalCode.orDash(),
                "Cashier" to uiState.value.cashierName.orDash(),
                "Session" to (currentSession?.sessionRef).orDash(),
                "Expected cash" to (currentSession?.expectedCash?.asMoney(currentSession.currency)).orDash()
            ),
            modifier = Modifier.padding(top = 6.dp)
        )
        // The pill appears only while the view model holds a message.
        uiState.value.message?.let { StatusPill(text = it, tone = AccentTone.Brand) }
    }
}
