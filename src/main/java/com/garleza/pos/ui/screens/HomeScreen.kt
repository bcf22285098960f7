/*
 * Renders the point-of-sale home dashboard as one vertically scrolling list. The list holds a
 * header card, four metric tiles, charts and an activity feed, a grid of navigation tiles, and a
 * closing card. HomeScreen collects the dashboard state from its view model once, and every
 * section reads that single snapshot, so they all recompose together when the state changes. The
 * chart series and category split are mostly fixed numbers. Only the last point of each weekly
 * series moves with live counts. The action tiles leave the screen by navigating the passed
 * NavHostController to the routes of PosDestination.
 */
package com.garleza.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.AutoGraph
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.ActionTile
import com.garleza.pos.ui.common.ActivityRail
import com.garleza.pos.ui.common.DonutBreakdownCard
import com.garleza.pos.ui.common.ExecutiveMetricTile
import com.garleza.pos.ui.common.HeroCard
import com.garleza.pos.ui.common.KpiStrip
import com.garleza.pos.ui.common.TrendChartCard
import com.garleza.pos.ui.common.asMoney
import com.garleza.pos.ui.common.orDash
import com.garleza.pos.ui.navigation.PosDestination

/**
 * FlowRow is an experimental layout API, so the opt-in is needed for both tile grids below to
 * compile.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HomeScreen(
    navController: NavHostController,
    screenModel: HomeViewModel = viewModel(),
) {
    // collectAsState with no initial value only works on a StateFlow, so dashboard always holds
    // that flow's current value. Each new emission recomposes the whole screen.
    val dashboard by screenModel.dashboard.collectAsState()
    // Only the last of the seven points depends on live data, at 9 per open sale. For example, 3
    // open sales give 118 + 27 = 145. The Int product is widened when added to the Float.
    val weeklySales = listOf(42f, 78f, 112f, 96f, 132f, 148f, 118f + dashboard.openSalesCount * 9)
    // The last point rises by 8 per pending electronic tender. For example, 2 pending give 81 + 16
    // = 97. Both series have seven points, so the chart can pair them index by index.
    val digitalSales = listOf(25f, 46f, 71f, 64f, 92f, 108f, 81f + dashboard.pendingElectronicTenders * 8)
    // These are fixed fractions that add up to exactly 1.00 (0.34 + 0.22 + 0.18 + 0.11 + 0.15).
    // Nothing here comes from the dashboard state, so editing a value changes the donut's
    // proportions for every store.
    val categoryMix = listOf(
        "Lane Sales" to 0.34f,
        "Digital Tender" to 0.22f,
        "Open Orders" to 0.18f,
        "Receipts" to 0.11f,
        "Ops" to 0.15f,
    )

    // The list has five items in fixed order: header, metrics, charts, actions, closing card. The
    // 16dp padding and 14dp spacing apply between these items, not inside them.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            // The store name and the four KPI values all go through orDash before display, so each
            // one is shown through that helper rather than as the raw field.
            HeroCard(
                eyebrow = "Executive overview",
                title = dashboard.storeName.orDash(),
                subtitle = "Run the lane, watch the shift, and branch into inventory, receipts, reports, and advanced retail workflows without leaving the cashier surface.",
            ) {
                // KpiStrip takes label-to-value pairs and shows them in list order: alias,
                // terminal, cashier, session.
                KpiStrip(
                    items = listOf(
                        "Alias" to dashboard.storeAlias.orDash(),
                        "Terminal" to dashboard.terminalCode.orDash(),
                        "Cashier" to dashboard.cashierName.orDash(),
                        "Session" to dashboard.sessionRef.orDash(),
                    ),
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
        item {
            // Each tile takes 48% of the row width. This lets two tiles share a row with the 12dp
            // gap, and FlowRow wraps the rest onto the next line.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The value shown is expectedCash formatted with the dashboard currency. The
                // supporting line switches on the open-sale count: 0 shows "Shift balanced", 3
                // shows "3 active baskets".
                ExecutiveMetricTile(
                    label = "Today's Sales",
                    value = dashboard.expectedCash.asMoney(dashboard.currency),
                    supporting = if (dashboard.openSalesCount == 0) "Shift balanced" else "${dashboard.openSalesCount} active baskets",
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = AccentTone.Brand,
                )
                // This tile shows the same openSalesCount that drives the Today's Sales caption
                // and the last weekly chart point.
                ExecutiveMetricTile(
                    label = "Transactions",
                    value = dashboard.openSalesCount.toString(),
                    supporting = "Live lanes on this terminal",
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = AccentTone.Neutral,
                )
                ExecutiveMetricTile(
                    label = "Pending Digital",
                    value = dashboard.pendingElectronicTenders.toString(),
                    supporting = "Tenders awaiting confirmation",
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = AccentTone.Warning,
                )
                // Both the caption and the accent follow the queue size. An empty queue is
                // Positive and "Cloud sync healthy". Any other count is Warning and "Replay before
                // close".
                ExecutiveMetricTile(
                    label = "Sync Queue",
                    value = dashboard.syncQueueCount.toString(),
                    supporting = if (dashboard.syncQueueCount == 0) "Cloud sync healthy" else "Replay before close",
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = if (dashboard.syncQueueCount == 0) AccentTone.Positive else AccentTone.Warning,
                )
            }
        }
        // BoxWithConstraints exposes the width this list item actually receives, which the layout
        // choice below depends on.
        item {
            BoxWithConstraints {
                // Wide screens show the three cards side by side; narrow ones stack them.
                val twoPane = maxWidth >= 900.dp
                if (twoPane) {
                    // Each of the three cards gets weight 1f, so each takes an equal third of the
                    // row after the 12dp gaps. Top alignment keeps cards of different heights
                    // lined up at their upper edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        TrendChartCard(
                            title = "Weekly sales trend",
                            subtitle = "Live lane volume versus digital confirmations.",
                            seriesA = weeklySales,
                            seriesB = digitalSales,
                            labelA = "Lane volume",
                            labelB = "Digital tenders",
                            modifier = Modifier.weight(1f),
                        )
                        DonutBreakdownCard(
                            title = "Sales composition",
                            subtitle = "A quick operational split for this terminal.",
                            items = categoryMix,
                            modifier = Modifier.weight(1f),
                        )
                        // The four activity entries are built from live fields. The sync entry's
                        // tone follows the same zero/non-zero rule as the Sync Queue tile. This
                        // list is repeated in the stacked branch, so a change to one must be
                        // copied to the other to keep the two layouts alike.
                        ActivityRail(
                            title = "Recent activity",
                            items = listOf(
                                "Terminal ${dashboard.terminalCode.orDash()} ready for shift close" to AccentTone.Positive,
                                "${dashboard.pendingElectronicTenders} digital tenders awaiting confirmation" to AccentTone.Warning,
                                "${dashboard.syncQueueCount} sync jobs queued for replay" to if (dashboard.syncQueueCount == 0) AccentTone.Positive else AccentTone.Warning,
                                "Cashier ${dashboard.cashierName.orDash()} signed in" to AccentTone.Brand,
                            ),
                            modifier = Modifier.weight(1f),
                        )
                    }
                } else Column {
                    // The stacked column has no spacedBy, so the two cards after this one add
                    // their own 12dp top padding instead.
                    TrendChartCard(
                        title = "Weekly sales trend",
                        subtitle = "Live lane volume versus digital confirmations.",
                        seriesA = weeklySales,
                        seriesB = digitalSales,
                        labelA = "Lane volume",
                        labelB = "Digital tenders",
                    )
                    DonutBreakdownCard(
                        title = "Sales composition",
                        subtitle = "A quick operational split for this terminal.",
                        items = categoryMix,
                        modifier = Modifier.padding(top = 12.dp),
                    )
                    ActivityRail(
                        title = "Recent activity",
                        items = listOf(
                            "Terminal ${dashboard.terminalCode.orDash()} ready for shift close" to AccentTone.Positive,
                            "${dashboard.pendingElectronicTenders} digital tenders awaiting confirmation" to AccentTone.Warning,
                            "${dashboard.syncQueueCount} sync jobs queued for replay" to if (dashboard.syncQueueCount == 0) AccentTone.Positive else AccentTone.Warning,
                            "Cashier ${dashboard.cashierName.orDash()} signed in" to AccentTone.Brand,
                        ),
                        modifier = Modifier.padding(top = 12.dp),
                    )
                }
            }
        }
        item {
            // This grid uses the same 48% width and 12dp gaps as the metric tiles, so it shows two
            // action tiles per row when space allows.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The trailing lambda runs on tap and navigates to the destination's route string.
                // No navigation options are passed, so the default back-stack behaviour applies.
                ActionTile(
                    title = "Checkout",
                    subtitle = "Open product grid, build basket, and capture tender.",
                    icon = Icons.Filled.CreditCard,
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = AccentTone.Brand,
                ) { navController.navigate(PosDestination.Checkout.route) }

                // This tile leads to the ShiftOpen route, covering both setting the cashier and
                // opening or closing the shift.
                ActionTile(
                    title = "Cashier and shift",
                    subtitle = "Set cashier identity and control opening or close.",
                    icon = Icons.Filled.PointOfSale,
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = AccentTone.Positive,
                ) { navController.navigate(PosDestination.ShiftOpen.route) }

                ActionTile(
                    title = "Receipts",
                    subtitle = "Reprint receipts and route approved refunds.",
                    icon = Icons.Filled.ReceiptLong,
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = AccentTone.Neutral,
                ) { navController.navigate(PosDestination.Receipt.route) }

                ActionTile(
                    title = "Reports",
                    subtitle = "Close-of-day pack, lane comparison, and exceptions.",
                    icon = Icons.Filled.Assessment,
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = AccentTone.Warning,
                ) { navController.navigate(PosDestination.Reports.route) }

                // This tile navigates to the Capabilities route.
                ActionTile(
                    title = "Growth modules",
                    subtitle = "Omnichannel, loyalty, forecasting, and specialist flows.",
                    icon = Icons.Filled.AutoGraph,
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = AccentTone.Brand,
                ) { navController.navigate(PosDestination.Capabilities.route) }

                // This tile navigates to the Settings route.
                ActionTile(
                    title = "Device setup",
                    subtitle = "Terminal binding, sync, hardware readiness, and settings.",
                    icon = Icons.Filled.Settings,
                    modifier = Modifier.fillMaxWidth(0.48f),
                    tone = AccentTone.Neutral,
                ) { navController.navigate(PosDestination.Settings.route) }
            }
        }
        // The last list item uses nextGrowthMoveCard as its content, so it always renders below
        // the action tiles.
        item(content = nextGrowthMoveCard)
    }
}
