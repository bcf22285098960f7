/*
 * Shows the lane's terminal and active cashier, and lets the user bind or clear that cashier
 * through CashierSignInViewModel. The screen collects the model's uiState and holds the name and
 * id text locally, keyed to uiState.activeCashier. The two buttons send that text, or a clear
 * request, back to the model. Any resulting state change flows back in through uiState.
 */
package com.garleza.pos.ui.screens.session

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.HeroCard
import com.garleza.pos.ui.common.KpiStrip
import com.garleza.pos.ui.common.SectionCard
import com.garleza.pos.ui.common.StatusPill
import com.garleza.pos.ui.common.orDash

@Composable
fun CashierSignInScreen(
    screenModel: CashierSignInViewModel = viewModel(),
) {
    // collectAsState recomposes the screen each time the model publishes a new uiState.
    val uiState by screenModel.uiState.collectAsState()
    // The fields refill whenever uiState.activeCashier changes, such as when the bound cashier
    // loads after the empty first state; typed text survives recreation such as rotation.
    var cashierName by rememberSaveable(uiState.activeCashier) {
        mutableStateOf(uiState.activeCashier?.cashierName ?: "")
    }
    var cashierId by rememberSaveable(uiState.activeCashier) {
        // A bound id such as 42 fills the field as "42". A null cashier or null id leaves the
        // field empty.
        mutableStateOf(uiState.activeCashier?.cashierId?.toString() ?: "")
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            HeroCard(
                eyebrow = "Lane identity",
                title = uiState.activeCashier?.cashierName ?: "Cashier sign-in",
                subtitle = "The store alias stays customer-facing and stable. The cashier identity is what differentiates one live lane from another.",
            ) {
                // Cashier falls back through orDash(). Profile Id uses a literal "--", because the
                // id is turned into a string only when it is present.
                KpiStrip(
                    items = listOf(
                        "Terminal" to uiState.terminalCode.orDash(),
                        "Cashier" to (uiState.activeCashier?.cashierName).orDash(),
                        "Profile Id" to (uiState.activeCashier?.cashierId?.toString() ?: "--"),
                    ),
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }

        item {
            SectionCard(
                title = "Sign in cashier",
                subtitle = "This is the lane-level cashier profile today. Real auth, lock policy, and supervisor step-up can keep layering on this same surface.",
            ) {
                // The pill appears only while uiState.message is non-null, above the input fields.
                uiState.message?.let { StatusPill(text = it, tone = AccentTone.Brand) }
                OutlinedTextField(
                    value = cashierName,
                    onValueChange = { cashierName = it },
                    label = { Text("Cashier name") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = cashierId,
                    onValueChange = { cashierId = it },
                    label = { Text("Optional cashier id") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Button(
                    onClick = { screenModel.saveCashier(cashierName, cashierId) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = cashierName.isNotBlank(),
                ) {
                    Text("Bind active cashier")
                }
                // This button stays enabled even with no cashier bound. If clearing sets
                // activeCashier to null, the keyed state above resets both fields to empty.
                FilledTonalButton(
                    onClick = { screenModel.clearCashier() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Clear active cashier")
                }
            }
        }

        // This trailing 76 dp item adds scrollable space below the last card, on top of the 16 dp
        // content padding.
        item { Spacer(modifier = Modifier.height(76.dp)) }
    }
}
