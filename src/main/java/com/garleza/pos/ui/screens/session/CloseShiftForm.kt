/*
 * Renders the close-shift step as a warning-toned section card inside a lazy list item. It passes
 * the current session and the shared field states on to ShiftCloseVarianceContent, which shows the
 * figures and decides between closing and asking for approval.
 */
package com.garleza.pos.ui.screens.session

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.SectionCard

@Composable
internal fun LazyItemScope.CloseShiftForm(
    uiState: State<ShiftUiState>,
    closingCash: MutableState<String>,
    screenModel: ShiftViewModel,
    overrideReason: MutableState<String>,
    pendingVarianceApproval: MutableState<Boolean>
) {
    // Read on each recomposition. A null session is passed through, and the content then shows
    // zero amounts.
    val currentSession = uiState.value.session
    SectionCard(
        title = "Close shift",
        subtitle = "Count the drawer, compare it to expected cash, and trigger supervisor approval if there is a variance.",
        tone = AccentTone.Warning
    ) {
        ShiftCloseVarianceContent(
            session = currentSession,
            closingCash = closingCash,
            screenModel = screenModel,
            overrideReason = overrideReason,
            pendingVarianceApproval = pendingVarianceApproval
        )
    }
}
