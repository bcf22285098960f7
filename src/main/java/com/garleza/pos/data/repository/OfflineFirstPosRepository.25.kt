package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.EngagementPolicyEntity
import com.garleza.pos.db.LocalSyncState
import com.garleza.pos.db.ReceiptEntity
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleEntity
import com.garleza.pos.db.SaleLineEntity
import com.garleza.pos.db.StoreConfigEntity
import com.garleza.pos.db.TenderEntity
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.model.BootstrapTerminalSummary
import com.garleza.pos.model.ClientOperatingProfile
import com.garleza.pos.model.ClientProviderBinding
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.ProviderCapability
import com.garleza.pos.sync.PosSyncScheduler
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

class OfflineFirstPosRepository(
    private val api: PosApi?,
    private val syncScheduler: PosSyncScheduler?
) : PosRepository {

    private fun validateLoyaltyTender(
        policy: EngagementPolicyEntity,
        sale: SaleAggregate,
        activeTenders: List<TenderEntity>,
        amount: BigDecimal,
        outstanding: BigDecimal
    ) {
        require(policy.loyaltyEnabled && policy.allowLoyaltyPoints) {
            "Loyalty redemption is disabled for this store."
        }

        // An explicit minimum amount wins; otherwise it is currencyPerPoint times
        // minimumRedeemPoints (0.05 × 200 = 10.00); with neither, any amount passes.
        val minimumRedeemAmount = policy.minimumRedeemAmount
            ?.normalized()
            ?: policy.currencyPerPoint
                ?.multiply(BigDecimal.valueOf((policy.minimumRedeemPoints ?: 0).toLong()))
                ?.normalized()
            ?: BigDecimal.ZERO

        require(amount >= minimumRedeemAmount) {
            "Loyalty redemption is below the minimum allowed threshold."
        }

        // The percentage is applied to the sale total and rounded HALF_UP to two places, so 123.45
        // at 30% caps at 37.04; a missing percentage caps at zero and rejects any positive
        // redemption.
        val maxBasketCoverage = sale.sale.totalAmount
            .multiply(BigDecimal.valueOf((policy.maxBasketCoveragePercent ?: 0).toLong()))
            .divide(BigDecimal("100"), 2, RoundingMode.HALF_UP)
            .normalized()
        val alreadyRedeemed = activeTenders
            .filter { it.tenderType == "LOYALTY_POINTS" }
            .sumOfBigDecimal { it.amount.normalized() }

        // The cap covers all loyalty tenders on the sale together, not just this one.
        require((alreadyRedeemed + amount).normalized() <= maxBasketCoverage) {
            "Loyalty redemption exceeds the allowed basket coverage for this store."
        }

        // Without partial redemption the tender must take exactly the largest amount still allowed.
        if (!policy.allowPartialRedemption) {
            // Clamped at zero so an over-redeemed sale does not produce a negative target; with
            // coverage 37.04, 10.00 already redeemed and 50.00 outstanding, the tender must be
            // 27.04.
            val maximumAllowedNow = (maxBasketCoverage - alreadyRedeemed).max(BigDecimal.ZERO).normalized()
            require(amount == minOf(outstanding, maximumAllowedNow)) {
                "This store requires loyalty redemption to use the full allowed amount."
            }
        }
    }

    private fun buildReceipt(
        sale: SaleEntity,
        lines: List<SaleLineEntity>,
        session: CashierSessionEntity,
        timeZone: ZoneId
    ): ReceiptEntity {
        // One timestamp feeds both the printed time and createdAt so they always match.
        val createdAt = Instant.now()
        // Uses the last 8 characters of the sale reference, or the first 8 of the local id when
        // there is no reference; shorter values are used whole.
        val receiptNumber = "RCT-${sale.saleReference?.takeLast(8) ?: sale.localSaleId.take(8)}"
        val formatter = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm")
            .withZone(timeZone)
        val builder = StringBuilder()
        builder.appendLine("ACME POS RECEIPT")
        builder.appendLine("Receipt: $receiptNumber")
        builder.appendLine("Sale: ${sale.saleReference}")
        builder.appendLine("Cashier: ${session.cashierName ?: "Unassigned"}")
        builder.appendLine("Time: ${formatter.format(createdAt)}")
        builder.appendLine()
        // Printed in lineNumber order whatever order the lines arrive in.
        lines.sortedBy { it.lineNumber }.forEach { line ->
            builder.appendLine("${line.itemName} x${line.quantity.toPlainString()}  ${line.lineTotal.toPlainString()}")
        }
        builder.appendLine()
        builder.appendLine("Total: ${sale.totalAmount.toPlainString()} ${sale.currency}")
        builder.appendLine("Paid: ${sale.paidAmount.toPlainString()} ${sale.currency}")
        builder.appendLine("Store Alias: ${sale.storeAlias}")

        return ReceiptEntity(
            localSaleId = sale.localSaleId,
            receiptNumber = receiptNumber,
            printablePayload = builder.toString(),
            channel = "PRINT",
            status = "READY",
            createdAt = createdAt,
            state = LocalSyncState.SYNC_PENDING
        )
    }

    private fun canUseRemoteApi(): Boolean = api != null

    private fun scheduleImmediateSync() {
        syncScheduler?.scheduleImmediate()
    }

    private fun StoreConfigEntity.requireOperatingCurrency(): String {
        check(operatingProfileConfigured) {
            "Configure this store's country and currency in POS backoffice before opening a shift"
        }
        // Trimmed and uppercased before the three-letter check, so " usd " becomes "USD".
        return currencyCode
            ?.trim()
            ?.uppercase(Locale.ROOT)
            ?.takeIf { it.matches(Regex("[A-Z]{3}")) }
            ?: error("The store operating currency is not configured")
    }

    private fun StoreConfigEntity.requireOperatingTimeZone(): ZoneId {
        check(operatingProfileConfigured) {
            "Configure this store's timezone in POS backoffice before creating receipts"
        }
        return timeZone
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { storedZone ->
                runCatching { ZoneId.of(storedZone) }
                    .getOrElse { error("The store operating timezone is invalid") }
            }
            ?: error("The store operating timezone is not configured")
    }

    /**
     * Only these three tender types have a provider; a blank code counts as unset.
     */
    private fun StoreConfigEntity.providerCodeFor(tenderType: PosTenderType): String? =
        when (tenderType) {
            PosTenderType.CARD_PRESENT -> cardPresentProviderCode
            PosTenderType.WALLET -> customerAppProviderCode
            PosTenderType.MOBILE_MONEY -> mobileMoneyProviderCode
            else -> null
        }
            ?.trim()
            ?.takeIf { it.isNotBlank() }

    private fun ClientOperatingProfile.preferredProviderCode(
        capability: ProviderCapability
    ): String? = preferredProvider(capability)
        ?.providerCode
        ?.trim()
        ?.takeIf { it.isNotBlank() }

    /**
     * Only active bindings with the capability are considered; the lowest priority value wins, the
     * first listed wins a tie, and null means none qualifies.
     */
    private fun ClientOperatingProfile.preferredProvider(
        capability: ProviderCapability
    ): ClientProviderBinding? =
        providers.asSequence()
            .filter { provider ->
                provider.active &&
                    capability in provider.capabilities
            }
            .minByOrNull(ClientProviderBinding::priority)

    private fun BootstrapTerminalSummary.toBindingEntity(
        storeId: Long,
        fallbackTerminalCode: String,
        fallbackCheckoutLane: String?,
        fallbackDeviceId: String?,
        fallbackDeviceModel: String?,
        isActive: Boolean
    ): TerminalBindingEntity {
        // A blank terminal code falls back to the caller's code.
        val resolvedTerminalCode = terminalCode.takeIf { it.isNotBlank() } ?: fallbackTerminalCode
        // The external id mapping wins, then the summary id, then an id generated from store and
        // terminal code; updatedAt falls back to createdAt, then to now.
        return TerminalBindingEntity(
            terminalId = externalTerminalId?.let { localTerminalId(it) }
                ?: id
                ?: generateTerminalId(storeId, resolvedTerminalCode),
            externalTerminalId = externalTerminalId,
            storeId = storeId,
            terminalCode = resolvedTerminalCode,
            checkoutLane = checkoutLane ?: fallbackCheckoutLane,
            deviceId = deviceId ?: fallbackDeviceId,
            deviceModel = deviceModel ?: fallbackDeviceModel,
            acquirerTerminalId = acquirerTerminalId,
            status = status ?: "ACTIVE",
            isActive = isActive,
            lastHeartbeatAt = lastHeartbeatAt.toInstantOrNull(),
            updatedAt = updatedAt.toInstantOrNull()
                ?: createdAt.toInstantOrNull()
                ?: Instant.now()
        )
    }

}
