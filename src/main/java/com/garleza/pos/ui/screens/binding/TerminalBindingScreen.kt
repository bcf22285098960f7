package com.garleza.pos.ui.screens.binding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.HeroCard
import com.garleza.pos.ui.common.KpiStrip
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.SectionCard
import com.garleza.pos.ui.common.StatusPill
import com.garleza.pos.ui.common.orDash

@Composable
fun TerminalBindingScreen(
    screenModel: TerminalBindingViewModel = viewModel(),
) {
    val uiState = screenModel.uiState.collectAsState()
    val activationCode = ActivationCodeState()
    val binding = uiState.value.activeBinding
    val boundStore = uiState.value.stores.firstOrNull { it.storeId == binding?.storeId }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            HeroCard(
                eyebrow = "Terminal binding",
                title = binding?.terminalCode ?: "Not bound",
                subtitle = "Bind this device to a physical store and checkout lane before it takes sales.",
            ) {
                KpiStrip(
                    items = listOf(
                        "Store" to (boundStore?.storeName ?: binding?.storeId?.toString()).orDash(),
                        "Lane" to binding?.checkoutLane.orDash(),
                        "Status" to binding?.status.orDash(),
                    ),
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }

        // The pill appears only while the view model holds a message.
        uiState.value.message?.let { message ->
            item { StatusPill(text = message, tone = AccentTone.Brand) }
        }

        item {
            EnrollmentSectionContent(
                activationCode = activationCode,
                uiState = uiState,
                screenModel = screenModel,
            )
        }

        items(uiState.value.stores, key = { it.storeId }) { store ->
            SectionCard(
                title = store.storeName,
                subtitle = store.storeAlias,
            ) {
                MetricRow(label = "Store code", value = store.storeCode)
                MetricRow(label = "City", value = store.city.orDash())
            }
        }
    }
}
