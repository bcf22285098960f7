package com.garleza.pos.ui.screens.capabilities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garleza.pos.ui.common.HeroCard
import com.garleza.pos.ui.common.KpiStrip
import com.garleza.pos.ui.common.orDash

private val moduleCards = listOf(
    omnichannelPickupCard,
    inventoryAutomationCard,
    crmLoyaltyCard,
    loyaltyMemberIdentityCard,
    promotionsOfferCard,
    rewardsCashbackCard,
    forecastingLaborCard,
    specializedWorkflowCard,
)

@Composable
fun CapabilitiesScreen(
    screenModel: CapabilitiesViewModel = viewModel(),
) {
    val uiState by screenModel.uiState.collectAsState()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            HeroCard(
                eyebrow = "Modules",
                title = uiState.storeName.orDash(),
                subtitle = "Omnichannel, loyalty, supply chain, forecasting, and specialist workflow surfaces for this store.",
            ) {
                KpiStrip(
                    items = listOf(
                        "Alias" to uiState.storeAlias.orDash(),
                        "Terminal" to uiState.terminalCode.orDash(),
                        "Open sales" to uiState.openSalesCount.toString(),
                        "Sync queue" to uiState.syncQueueCount.toString(),
                        "Pending digital" to uiState.pendingElectronicTenders.toString(),
                    ),
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }

        moduleCards.forEach { card -> item(content = card) }
    }
}
