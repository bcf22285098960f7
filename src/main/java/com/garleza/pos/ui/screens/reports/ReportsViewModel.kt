/*
 * Builds the reports screen state and the close-of-day export for the bound terminal. Repository
 * flows for stores, binding, cashier, session, close-of-day totals, recent sales and the verified
 * close pack are merged with three private mutable flows (remote reconciliation, export package,
 * message) into one `StateFlow`. `refreshRemoteSummary` fills `_reconciliation`, which the screen
 * shows and `generateClosePack` reuses instead of fetching again. `generateClosePack` takes one
 * snapshot of each flow, checks currency and timezone, and builds exceptions and tender mix with
 * the same helpers the screen uses. It then hands a payload to `CloseOfDayExporter`, and every
 * success or failure text ends up in `_message`.
 */
package com.garleza.pos.ui.screens.reports

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garleza.pos.PosApplication
import com.garleza.pos.data.repository.PosCloseOfDaySnapshot
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.model.StoreReconciliationSummary
import com.garleza.pos.reports.CloseOfDayExportPayload
import com.garleza.pos.reports.CloseOfDayExporter
import com.garleza.pos.reports.CloseOfDayException
import com.garleza.pos.reports.CloseOfDaySharePackage
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.asMoney
import com.garleza.pos.ui.common.orDash
import com.garleza.pos.ui.common.toMoneyOrNull
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ReportsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast assumes the running Application is a `PosApplication`; any other Application class
     * throws `ClassCastException` when this ViewModel is created.
     */
    private val repository = (application as PosApplication).container.posRepository

    /**
     * These three flows are written only by the public actions below and feed `reportSignals`, so
     * each write makes `uiState` emit again.
     */
    private val _reconciliation = MutableStateFlow<StoreReconciliationSummary?>(null)
    private val _exportPackage = MutableStateFlow<CloseOfDaySharePackage?>(null)
    private val _message = MutableStateFlow<String?>(null)

    /**
     * Currency prefers the session's value over the store's code; the store is picked by matching
     * its id to the bound terminal's store id.
     */
    private val storeContext = combine(
        repository.stores,
        repository.activeBinding,
        repository.activeCashier,
        repository.activeSession
    ) { stores, binding, cashier, session ->
        val store = stores.firstOrNull { it.storeId == binding?.storeId }
        ReportsStoreContext(
            storeName = store?.storeName,
            storeAlias = store?.storeAlias,
            terminalCode = binding?.terminalCode,
            cashierName = cashier?.cashierName,
            sessionRef = session?.sessionRef,
            currency = session?.currency ?: store?.currencyCode
        )
    }

    /**
     * The typed `combine` overloads accept at most five flows, so the inputs are grouped into
     * `storeContext` and this signal bundle before the final merge.
     */
    private val reportSignals = combine(
        repository.closeOfDay,
        repository.recentSales,
        _reconciliation,
        _exportPackage,
        _message
    ) { closeOfDay, recentSales, remoteSummary, exportedPackage, message ->
        ReportsSignals(closeOfDay, recentSales, remoteSummary, exportedPackage, message)
    }

    /**
     * `WhileSubscribed(5_000)` keeps the upstream flows running for five seconds after the last
     * collector leaves, so a quick re-subscribe such as a screen rotation does not restart them;
     * until the first emission, collectors see a default `ReportsUiState()`.
     */
    val uiState: StateFlow<ReportsUiState> = combine(
        storeContext,
        reportSignals,
        repository.latestVerifiedCloseOfDayPack
    ) { storeContext, signals, authoritativeClosePack ->
        val tenderMix = buildTenderMix(signals.closeOfDay, signals.recentSales, signals.remoteReconciliation)
        // Here the currency can be null, unlike in `generateClosePack`, which refuses to continue
        // without one.
        val exceptions = buildExceptions(signals.closeOfDay, signals.recentSales, signals.remoteReconciliation, storeContext.currency)
        // Only eight sales are shown, but tender mix and exceptions above were computed from the
        // full recent-sales list; the alias falls back to the newest sale's alias.
        ReportsUiState(
            storeName = storeContext.storeName,
            storeAlias = storeContext.storeAlias ?: signals.recentSales.firstOrNull()?.sale?.storeAlias,
            terminalCode = storeContext.terminalCode,
            cashierName = storeContext.cashierName,
            sessionRef = storeContext.sessionRef,
            currency = storeContext.currency,
            closeOfDay = signals.closeOfDay,
            recentSales = signals.recentSales.take(8),
            remoteReconciliation = signals.remoteReconciliation,
            tenderMix = tenderMix,
            exceptions = exceptions,
            exportPackage = signals.exportPackage,
            authoritativeClosePack = authoritativeClosePack,
            message = signals.message
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = ReportsUiState()
    )

    init {
        // Steps run in order: bootstrap refresh, then pending electronic sales with any failure
        // swallowed by `runCatching`, then the remote summary, which starts in its own coroutine.
        viewModelScope.launch {
            repository.refreshBootstrap(false)
            runCatching { repository.refreshPendingElectronicSales() }
            refreshRemoteSummary()
        }
    }

    fun refreshRemoteSummary() {
        viewModelScope.launch {
            // `firstOrNull` reads the binding's current value once instead of collecting the flow.
            val storeId = repository.activeBinding.firstOrNull()?.storeId
            _reconciliation.value = storeId?.let { repository.getStoreReconciliation(it) }
            // The fallback text covers both no bound terminal and a repository call that returned
            // null.
            _message.value = if (_reconciliation.value != null) {
                "Store reconciliation refreshed."
            } else {
                "Remote store reconciliation is not available in the current configuration."
            }
        }
    }

    fun generateClosePack(
        supervisorName: String,
        countedCashText: String,
        signOffReason: String
    ) {
        viewModelScope.launch {
            // Each `error(...)` below throws an `IllegalStateException`; `onFailure` puts its
            // message in `_message`, so validation text reaches the screen directly.
            runCatching {
                val countedCash = countedCashText.toMoneyOrNull()
                    ?: error("Enter a valid counted cash amount")
                val binding = repository.activeBinding.firstOrNull() ?: error("Bind a terminal before generating the close pack")
                val cashier = repository.activeCashier.firstOrNull()
                val session = repository.activeSession.firstOrNull()
                val closeOfDay = repository.closeOfDay.firstOrNull() ?: PosCloseOfDaySnapshot()
                // Only the ten newest sales go into the pack, so locally summed tender amounts
                // here can differ from the screen's, which uses the whole list.
                val recentSales = repository.recentSales.firstOrNull().orEmpty().take(10)
                val store = repository.stores.firstOrNull()?.firstOrNull { it.storeId == binding.storeId }
                // Currency is trimmed and upper-cased, then must be exactly three letters: " usd "
                // becomes "USD", while "US" or "US$" stops with the error.
                val currency = (session?.currency ?: store?.currencyCode)
                    ?.trim()
                    ?.uppercase()
                    ?.takeIf { it.matches(Regex("[A-Z]{3}")) }
                    ?: error("Configure the store operating currency before generating a close pack")
                val timeZone = store?.timeZone?.trim()
                    ?.takeIf(String::isNotBlank)
                    ?: error("Configure the store operating timezone before generating a close pack")
                // `ZoneId.of` throws for an unknown id, which is turned into the error; only the
                // original trimmed string is passed on, not the parsed zone.
                runCatching { ZoneId.of(timeZone) }
                    .getOrElse { error("Configure a valid store operating timezone before generating a close pack") }
                // A summary already loaded by `refreshRemoteSummary` is reused; otherwise it is
                // fetched now and cached at the end of a successful run.
                val remoteSummary = _reconciliation.value ?: repository.getStoreReconciliation(binding.storeId)
                val exceptions = buildExceptions(closeOfDay, recentSales, remoteSummary, currency)
                val tenderMix = buildTenderMix(closeOfDay, recentSales, remoteSummary)
                // Variance is counted minus expected, rounded to two places: counted 95.00 against
                // expected 100.00 gives -5.00. The captured amounts are found by label, so the
                // labels must stay identical to those built in `buildTenderMix`; a missing label
                // gives zero.
                val packageResult = CloseOfDayExporter.createSharePackage(
                    context = getApplication(),
                    payload = CloseOfDayExportPayload(
                        // A missing store has already stopped at the timezone check above.
                        storeName = store?.storeName.orEmpty(),
                        storeAlias = store?.storeAlias.orEmpty().ifBlank { recentSales.firstOrNull()?.sale?.storeAlias.orDash() },
                        terminalCode = binding.terminalCode,
                        cashierName = cashier?.cashierName ?: session?.cashierName ?: "Unassigned",
                        sessionRef = session?.sessionRef ?: "No active session",
                        generatedAt = Instant.now(),
                        currency = currency,
                        timeZone = timeZone,
                        openingFloat = closeOfDay.openingFloat,
                        expectedCash = closeOfDay.expectedCash,
                        countedCash = countedCash,
                        variance = countedCash.subtract(closeOfDay.expectedCash).normalized(),
                        grossSales = closeOfDay.grossSales,
                        paidSales = closeOfDay.paidSales,
                        refundedSales = closeOfDay.refundedSales,
                        outstandingSales = closeOfDay.outstandingSales,
                        syncQueueCount = closeOfDay.syncQueueCount,
                        pendingElectronicTenders = closeOfDay.pendingElectronicTenders,
                        cardCaptured = tenderMix.firstOrNull { it.label == "Card" }?.amount ?: BigDecimal.ZERO,
                        walletCaptured = tenderMix.firstOrNull { it.label == "Wallet" }?.amount ?: BigDecimal.ZERO,
                        qrCaptured = tenderMix.firstOrNull { it.label == "QR" }?.amount ?: BigDecimal.ZERO,
                        mobileMoneyCaptured = tenderMix.firstOrNull { it.label == "Mobile Money" }?.amount ?: BigDecimal.ZERO,
                        loyaltyPointsCaptured = tenderMix.firstOrNull { it.label == "Loyalty Points" }?.amount ?: BigDecimal.ZERO,
                        remoteReconciliation = remoteSummary,
                        recentSales = recentSales,
                        exceptions = exceptions,
                        supervisorName = supervisorName.trim(),
                        signOffReason = signOffReason.trim()
                    )
                )
                // State is only updated after the exporter returns, so a failed export leaves the
                // previous package and summary in place.
                _exportPackage.value = packageResult
                _reconciliation.value = remoteSummary
                _message.value = "Close-of-day pack generated: ${packageResult.csvName} and ${packageResult.pdfName}"
            }.onFailure { error ->
                _message.value = error.message
            }
        }
    }

    /**
     * On success, the message shows only the first eight characters of the pack id; a failure with
     * no message falls back to a fixed text.
     */
    fun refreshAuthoritativeClosePack() {
        viewModelScope.launch {
            runCatching {
                repository.refreshLatestCloseOfDayPack()
            }.onSuccess { verifiedPack ->
                _message.value = "Authoritative pack ${verifiedPack.pack.packId.take(8)} verified and cached."
            }.onFailure { error ->
                _message.value = error.message ?: "The final signed close pack is not available yet."
            }
        }
    }

    /**
     * Setting null makes `uiState` emit again with no export package.
     */
    fun clearExportPackage() {
        _exportPackage.value = null
    }

    /**
     * Exceptions are added in a fixed order, one per condition that holds; if no condition holds,
     * the list is empty.
     */
    private fun buildExceptions(
        closeOfDay: PosCloseOfDaySnapshot,
        recentSales: List<SaleAggregate>,
        remoteSummary: StoreReconciliationSummary?,
        currency: String?
    ): List<CloseOfDayException> = buildList {
        if (closeOfDay.pendingElectronicTenders > 0) {
            add(
                CloseOfDayException(
                    title = "Pending electronic tenders",
                    detail = "${closeOfDay.pendingElectronicTenders} tenders still need confirmation before settlement close.",
                    severity = "Warning"
                )
            )
        }
        if (closeOfDay.syncQueueCount > 0) {
            add(
                CloseOfDayException(
                    title = "Unsynced POS mutations",
                    detail = "${closeOfDay.syncQueueCount} queued sync jobs are still waiting to reach the backend.",
                    severity = "Warning"
                )
            )
        }
        // `>` on `BigDecimal` uses `compareTo`, so 0.00 counts as zero here regardless of scale.
        if (closeOfDay.outstandingSales > BigDecimal.ZERO) {
            add(
                CloseOfDayException(
                    title = "Outstanding balances",
                    detail = "Open sales still carry ${closeOfDay.outstandingSales.asMoney(currency)} of unpaid value.",
                    severity = "Warning"
                )
            )
        }
        if (closeOfDay.refundedSales > BigDecimal.ZERO) {
            add(
                CloseOfDayException(
                    title = "Refund activity present",
                    detail = "Refunds worth ${closeOfDay.refundedSales.asMoney(currency)} should be reviewed against approvals and drawer controls.",
                    severity = "Notice"
                )
            )
        }
        // A null summary means no remote data could be used, either because none was loaded or
        // because there is no binding.
        if (remoteSummary == null) {
            add(
                CloseOfDayException(
                    title = "Remote reconciliation unavailable",
                    detail = "The device is working without store-wide backend rollups, so lane comparison is limited to locally cached data.",
                    severity = "Notice"
                )
            )
        }
        // `none` is true on an empty list, so no recent sales at all also adds this notice.
        if (recentSales.none { it.sale.saleStatus == "PAID" || it.sale.saleStatus == "PARTIALLY_PAID" }) {
            add(
                CloseOfDayException(
                    title = "No captured sales found",
                    detail = "The current device cache does not show captured sales for this session.",
                    severity = "Notice"
                )
            )
        }
    }

    private fun buildTenderMix(
        closeOfDay: PosCloseOfDaySnapshot,
        recentSales: List<SaleAggregate>,
        remoteSummary: StoreReconciliationSummary?
    ): List<TenderMixEntry> {
        // Each tender falls back on its own when the remote summary is null or lacks that field.
        // Local cash is expected cash minus opening float: 350.00 expected with a 100.00 float
        // gives 250.00.
        val cash = remoteSummary?.cashCaptured ?: closeOfDay.expectedCash - closeOfDay.openingFloat
        val card = remoteSummary?.cardCaptured ?: sumTenderAmount(recentSales, "CARD_PRESENT")
        val wallet = remoteSummary?.walletCaptured ?: sumTenderAmount(recentSales, "WALLET")
        val qr = remoteSummary?.qrCaptured ?: sumTenderAmount(recentSales, "QR")
        val mobileMoney = remoteSummary?.mobileMoneyCaptured ?: sumTenderAmount(recentSales, "MOBILE_MONEY")
        val loyaltyPoints = remoteSummary?.loyaltyPointsCaptured ?: sumTenderAmount(recentSales, "LOYALTY_POINTS")
        // The six entries always come in this order with these labels, which `generateClosePack`
        // looks up by exact text.
        return listOf(
            TenderMixEntry("Cash", cash.normalized(), AccentTone.Brand),
            TenderMixEntry("Card", card.normalized(), AccentTone.Positive),
            TenderMixEntry("Wallet", wallet.normalized(), AccentTone.Neutral),
            TenderMixEntry("QR", qr.normalized(), AccentTone.Warning),
            TenderMixEntry("Mobile Money", mobileMoney.normalized(), AccentTone.Brand),
            TenderMixEntry("Loyalty Points", loyaltyPoints.normalized(), AccentTone.Positive)
        )
    }

    /**
     * Amounts of both `CAPTURED` and `REFUNDED` tenders of the given type are added as stored. For
     * example, a 20.00 captured card tender and a 5.00 refunded one sum to 25.00; any other status
     * is skipped.
     */
    private fun sumTenderAmount(recentSales: List<SaleAggregate>, tenderType: String): BigDecimal =
        recentSales.fold(BigDecimal.ZERO) { acc, aggregate ->
            acc + aggregate.tenders
                .filter { tender ->
                    tender.tenderType == tenderType &&
                        (tender.tenderStatus == "CAPTURED" || tender.tenderStatus == "REFUNDED")
                }
                .fold(BigDecimal.ZERO) { tenderAcc, tender -> tenderAcc + tender.amount }
        }

    /**
     * Rounds to two decimals, with halves rounded up: 12.345 becomes 12.35 and 12.344 becomes
     * 12.34.
     */
    private fun BigDecimal.normalized(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
}
