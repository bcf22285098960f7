/*
 * Shows whether the shift state has a cashier bound and offers a button that navigates to the
 * cashier sign-in destination.
 */
package com.garleza.pos.ui.screens.session

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.StatusPill
import com.garleza.pos.ui.navigation.PosDestination

@Composable
internal fun ShiftActionsRow(
    uiState: State<ShiftUiState>,
    navController: NavHostController
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Binding is judged only by whether cashierName is null, so any non-null name, even an
        // empty one, reads as bound with a positive tone.
        StatusPill(
            text = if (uiState.value.cashierName == null) "No cashier" else "Cashier bound",
            tone = if (uiState.value.cashierName == null) AccentTone.Warning else AccentTone.Positive
        )
        // A shift opens for the active cashier, who is set on the cashier sign-in screen.
        FilledTonalButton(onClick = { navController.navigate(PosDestination.CashierSignIn.route) }) {
            // The button label comes from the destination's title, so it changes whenever that
            // title changes.
            Text(PosDestination.CashierSignIn.title)
        }
    }
}
