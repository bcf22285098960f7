/*
 * Builds the close-of-day reports screen from ReportsViewModel's uiState. It shows a header with
 * store and terminal context, this device's close-of-day figures, tender mix and exception rails,
 * the store-wide reconciliation, a close-pack form, the signed close pack and recent sales. State
 * flows one way: every card reads the collected uiState, and user actions become view model calls
 * to refresh, generate or clear. The three form fields are the only state owned here. An effect
 * picks up a generated export package, opens the share chooser and then clears the package.
 */
package com.garleza.pos.ui.screens.reports

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garleza.pos.data.repository.VerifiedCloseOfDayPack
import com.garleza.pos.model.StoreReconciliationSummary
import com.garleza.pos.reports.CloseOfDayException
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.ActivityRail
import com.garleza.pos.ui.common.HeroCard
import com.garleza.pos.ui.common.KpiStrip
import com.garleza.pos.ui.common.MetricRow
import com.garleza.pos.ui.common.SectionCard
import com.garleza.pos.ui.common.StatusPill
import com.garleza.pos.ui.common.asMoney
import com.garleza.pos.ui.common.orDash
import java.math.BigDecimal

@Composable
fun ReportsScreen(
    screenModel: ReportsViewModel = viewModel()
) {
    // Each emission recomposes the screen, and every card below reads this one snapshot, so the
    // values within one pass agree with each other.
    val uiState by screenModel.uiState.collectAsState()
    val context = LocalContext.current
    // rememberSaveable keeps the three typed values across configuration changes. They stay here
    // until the Generate button passes them on, and nothing here clears them after a pack is
    // generated.
    var supervisorName by rememberSaveable { mutableStateOf("") }
    var countedCash by rememberSaveable { mutableStateOf("") }
    var signOffReason by rememberSaveable { mutableStateOf("") }

    // A generated pack is handed to the share sheet once, then dropped from the state so it is not
    // shared again on recomposition.
    LaunchedEffect(uiState.exportPackage) {
        val exportPackage = uiState.exportPackage ?: return@LaunchedEffect
        // The pack supplies both the share intent and the chooser title, which is its subject.
        context.startActivity(Intent.createChooser(exportPackage.shareIntent(), exportPackage.subject))
        // Clearing sets the effect key to null, so the effect relaunches and stops at the null
        // check above.
        screenModel.clearExportPackage()
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { ReportsHeader(uiState = uiState) }
        item { CloseOfDaySummaryCard(uiState = uiState) }
        item {
            ActivityRail(
                title = "Tender mix",
                items = uiState.tenderMix.map { entry -> "${entry.label}: ${entry.amount.asMoney(uiState.currency)}" to entry.tone }
            )
        }
        item {
            ActivityRail(
                title = "Exceptions",
                items = uiState.exceptions.map { exception -> "${exception.title}: ${exception.detail}" to exception.tone() }
            )
        }
        item {
            // A method reference to refreshRemoteSummary is passed, so the card can trigger the
            // load without holding the view model.
            StoreReconciliationCard(
                summary = uiState.remoteReconciliation,
                currency = uiState.currency,
                onRefresh = screenModel::refreshRemoteSummary
            )
        }
        item {
            SectionCard(
                title = "Close pack",
                subtitle = "Writes the close-of-day CSV and PDF and opens the share sheet.",
                tone = AccentTone.Brand
            ) {
                OutlinedTextField(
                    value = supervisorName,
                    onValueChange = { supervisorName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Supervisor name") },
                    singleLine = true
                )
                // The decimal keyboard only shapes input. The field accepts any text, which
                // reaches generateClosePack unparsed.
                OutlinedTextField(
                    value = countedCash,
                    onValueChange = { countedCash = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Counted cash") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                // This field is not single-line, so a longer reason can wrap over several lines.
                OutlinedTextField(
                    value = signOffReason,
                    onValueChange = { signOffReason = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Sign-off reason") }
                )
                // Sends the three fields exactly as typed, with no trimming or empty check here,
                // and the button is always enabled.
                Button(
                    onClick = { screenModel.generateClosePack(supervisorName, countedCash, signOffReason) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Generate close pack")
                }
            }
        }
        item {
            // Refreshing the signed pack is a separate action from generating a pack in the card
            // above.
            SignedClosePackCard(
                verifiedPack = uiState.authoritativeClosePack,
                onRefresh = screenModel::refreshAuthoritativeClosePack
            )
        }
        item {
            SectionCard(
                title = "Recent sales",
                subtitle = "The latest sales cached on this device.",
                tone = AccentTone.Neutral
            ) {
                // The label falls back to the local sale id when a sale has no reference. Each
                // total uses the sale's own currency, not uiState.currency.
                uiState.recentSales.forEach { aggregate ->
                    MetricRow(
                        label = "${aggregate.sale.saleReference ?: aggregate.sale.localSaleId} • ${aggregate.sale.saleStatus}",
                        value = aggregate.sale.totalAmount.asMoney(aggregate.sale.currency)
                    )
                }
            }
        }
    }
}

@Composable
private fun ReportsHeader(uiState: ReportsUiState) {
    // The five KPIs appear in a fixed order, and each value passes through orDash before display.
    HeroCard(
        eyebrow = "Close of day",
        title = uiState.storeName.orDash(),
        subtitle = "Store and terminal context for this close."
    ) {
        KpiStrip(
            items = listOf(
                "Store alias" to uiState.storeAlias.orDash(),
                "Terminal" to uiState.terminalCode.orDash(),
                "Cashier" to uiState.cashierName.orDash(),
                "Session" to uiState.sessionRef.orDash(),
                "Currency" to uiState.currency.orDash()
            )
        )
        // The status pill shows only while the view model holds a message.
        uiState.message?.let { message ->
            StatusPill(text = message, tone = AccentTone.Neutral)
        }
    }
}

@Composable
private fun CloseOfDaySummaryCard(uiState: ReportsUiState) {
    // closeOfDay is used without a null check, and its money rows use the screen currency.
    val closeOfDay = uiState.closeOfDay
    SectionCard(
        title = "Close-of-day summary",
        subtitle = "From the sales and shift recorded on this device.",
        tone = AccentTone.Brand
    ) {
        MetricRow("Sales", closeOfDay.totalSalesCount.toString())
        MetricRow("Gross sales", closeOfDay.grossSales.asMoney(uiState.currency))
        MetricRow("Paid", closeOfDay.paidSales.asMoney(uiState.currency))
        MetricRow("Refunded", closeOfDay.refundedSales.asMoney(uiState.currency))
        MetricRow("Outstanding", closeOfDay.outstandingSales.asMoney(uiState.currency))
        MetricRow("Opening float", closeOfDay.openingFloat.asMoney(uiState.currency))
        MetricRow("Expected cash", closeOfDay.expectedCash.asMoney(uiState.currency))
        // The last two rows are counts rather than money, so they print as plain numbers.
        MetricRow("Pending electronic tenders", closeOfDay.pendingElectronicTenders.toString())
        MetricRow("Pending sync jobs", closeOfDay.syncQueueCount.toString())
    }
}

@Composable
private fun StoreReconciliationCard(
    summary: StoreReconciliationSummary?,
    currency: String?,
    onRefresh: () -> Unit
) {
    // The subtitle and tone depend only on whether a summary is loaded: Positive with the store
    // name, or Neutral with a placeholder.
    SectionCard(
        title = "Store reconciliation",
        subtitle = summary?.let { "${it.storeName}: store-wide figures from the POS service." }
            ?: "No store-wide summary loaded.",
        tone = if (summary != null) AccentTone.Positive else AccentTone.Neutral
    ) {
        if (summary != null) {
            MetricRow("Store sales", summary.saleCount.toString())
            // A missing amount shows as zero, e.g. a null grossSales formats BigDecimal.ZERO in
            // the given currency, which may itself be null.
            MetricRow("Store gross", (summary.grossSales ?: BigDecimal.ZERO).asMoney(currency))
            MetricRow("Store paid", (summary.paidAmount ?: BigDecimal.ZERO).asMoney(currency))
            MetricRow("Store refunded", (summary.refundedAmount ?: BigDecimal.ZERO).asMoney(currency))
            MetricRow("Store outstanding", (summary.outstandingAmount ?: BigDecimal.ZERO).asMoney(currency))
            // Adds one row per terminal, labelled with its code and sale count, e.g. "T1 (4
            // sales)", and valued at its paid amount or zero.
            summary.terminals.forEach { terminal ->
                MetricRow(
                    "${terminal.terminalCode} (${terminal.saleCount} sales)",
                    (terminal.paidAmount ?: BigDecimal.ZERO).asMoney(currency)
                )
            }
        }
        // The button shows in both states, so the first summary can be loaded from here.
        OutlinedButton(onClick = onRefresh, modifier = Modifier.fillMaxWidth()) {
            Text("Refresh store summary")
        }
    }
}

@Composable
private fun SignedClosePackCard(
    verifiedPack: VerifiedCloseOfDayPack?,
    onRefresh: () -> Unit
) {
    // The tone stays Warning while no verified pack is held.
    SectionCard(
        title = "Signed close pack",
        subtitle = "The final pack signed by the POS service, kept only when its signature verifies.",
        tone = if (verifiedPack != null) AccentTone.Positive else AccentTone.Warning
    ) {
        if (verifiedPack != null) {
            // Pack amounts use the currency inside the payload, not the screen currency.
            val payload = verifiedPack.pack.payload
            StatusPill(text = "Verified", tone = AccentTone.Positive)
            MetricRow("Pack", verifiedPack.pack.packId)
            MetricRow("Session", payload.sessionRef)
            MetricRow("Closing cash", payload.closingCash.asMoney(payload.currency))
            MetricRow("Variance", payload.variance.asMoney(payload.currency))
            // verifiedAt is shown through toString, with no formatting.
            MetricRow("Verified at", verifiedPack.verifiedAt.toString())
        } else {
            StatusPill(text = "No verified pack", tone = AccentTone.Warning)
        }
        OutlinedButton(onClick = onRefresh, modifier = Modifier.fillMaxWidth()) {
            Text("Refresh signed pack")
        }
    }
}

// The view model marks exceptions "Warning" or "Notice".
private fun CloseOfDayException.tone(): AccentTone =
    if (severity == "Warning") AccentTone.Warning else AccentTone.Neutral
