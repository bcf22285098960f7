// Stand-in for the POS back-end API (not part of the app; see PosBackendStandIn): the in-memory
// ledger. It keeps stores, catalog, supervisors, customers, terminals, sessions, sales, tenders,
// refunds, override events and sync conflicts, and computes every answer from them. Callers hold
// the ledger's lock (PosBackendHttp and PosBackendStandIn synchronize on it).
package com.garleza.pos.stubs.api

import com.garleza.pos.model.ActivateTerminalRequest
import com.garleza.pos.model.ActivatedTerminal
import com.garleza.pos.model.BootstrapStoreSummary
import com.garleza.pos.model.BootstrapSummary
import com.garleza.pos.model.BootstrapTerminalSummary
import com.garleza.pos.model.CashierSessionSummary
import com.garleza.pos.model.CatalogBootstrapSummary
import com.garleza.pos.model.CatalogItemSummary
import com.garleza.pos.model.CatalogLookupSummary
import com.garleza.pos.model.ClientProviderBinding
import com.garleza.pos.model.CloseSessionRequest
import com.garleza.pos.model.CollectSaleRequest
import com.garleza.pos.model.CreateSaleRequest
import com.garleza.pos.model.OpenSessionRequest
import com.garleza.pos.model.OverrideAuthorizeRequest
import com.garleza.pos.model.OverrideAuthorizeSummary
import com.garleza.pos.model.PaymentPromptSummary
import com.garleza.pos.model.PosCustomerActivityEntrySummary
import com.garleza.pos.model.PosCustomerActivitySummary
import com.garleza.pos.model.PosCustomerSummary
import com.garleza.pos.model.PosSaleStatus
import com.garleza.pos.model.PosSessionStatus
import com.garleza.pos.model.PosTenderStatus
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.ProviderCapability
import com.garleza.pos.model.ProviderOperation
import com.garleza.pos.model.ReceiptSummary
import com.garleza.pos.model.RefundLineSummary
import com.garleza.pos.model.RefundSaleRequest
import com.garleza.pos.model.RefundSummary
import com.garleza.pos.model.SaleCollectionSummary
import com.garleza.pos.model.SaleCustomerSummary
import com.garleza.pos.model.SaleLineSummary
import com.garleza.pos.model.SaleSummary
import com.garleza.pos.model.StoreReconciliationSummary
import com.garleza.pos.model.SupervisorProfileSummary
import com.garleza.pos.model.TenderSummary
import com.garleza.pos.model.TerminalActivationProof
import com.garleza.pos.model.TerminalHeartbeatRequest
import com.garleza.pos.model.TerminalReconciliationSummary
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64
import java.util.UUID

/** A refused request: the HTTP status, a machine code (also the batch outcome code) and a message. */
internal class StandInError(val status: Int, val code: String, message: String) : RuntimeException(message)

/** A terminal as the stand-in holds it, for test assertions. */
data class StandInTerminal(
    val terminalId: String,
    val terminalCode: String,
    val storeId: Long,
    val laneCode: String,
    val status: String,
    val publicKeyPem: String,
    val activatedAt: String,
    val lastHeartbeatAt: String?,
    val lastHeartbeat: TerminalHeartbeatRequest?,
)

internal class PosBackendLedger(seed: StandInSeed, val clock: Clock = Clock.systemUTC()) {
    val organization = seed.organization
    val stores: Map<Long, StoreRecord> = seed.stores.associate { it.id to StoreRecord(it) }
    private val engagementPolicy = seed.engagementPolicy
    private val rewards = seed.rewards
    private val promotions = seed.promotions
    private val customers = seed.customers.map { CustomerRecord(it) }
    private val activationCodes = seed.activationCodes.associateTo(linkedMapOf()) {
        val code = TerminalActivationProof.normalizeActivationCode(it.code)
        code to ActivationCodeRecord(code, store(it.storeId).seed.id, it.laneCode.trim().uppercase())
    }
    val terminals = linkedMapOf<String, TerminalRecord>()
    val sessions = linkedMapOf<String, SessionRecord>()
    val sales = linkedMapOf<String, SaleRecord>()
    val overrides = mutableListOf<OverrideAuthorizeSummary>()
    private val random = SecureRandom()
    private var sequence = 0L

    private fun nextNumber(): Long = ++sequence
    fun now(): Instant = clock.instant()

    fun store(storeId: Long): StoreRecord =
        stores[storeId] ?: throw StandInError(404, "UNKNOWN_STORE", "Store $storeId is not known")

    // ---- Terminals ----

    fun issueActivationCode(storeId: Long, laneCode: String): String {
        store(storeId)
        val code = (1..12).map { ACTIVATION_ALPHABET[random.nextInt(ACTIVATION_ALPHABET.length)] }.joinToString("")
        activationCodes[code] = ActivationCodeRecord(code, storeId, laneCode.trim().uppercase())
        return code
    }

    fun unusedActivationCodes(): List<ActivationCodeRecord> = activationCodes.values.filter { it.usedBy == null }

    /**
     * Checks the code, the public key and the activation proof signed with that key, then binds a
     * new terminal to the code's store and lane; an earlier terminal on that lane is retired. The
     * same code sent again with the same key answers the terminal it made.
     */
    fun activate(request: ActivateTerminalRequest): ActivatedTerminal {
        val code = try {
            TerminalActivationProof.normalizeActivationCode(request.activationCode)
        } catch (error: IllegalArgumentException) {
            throw StandInError(400, "INVALID_ACTIVATION_CODE", "Activation code has an invalid format")
        }
        val issued = activationCodes[code]
            ?: throw StandInError(404, "UNKNOWN_ACTIVATION_CODE", "Activation code is not recognised")
        val publicKey = parsePublicKeyPem(request.publicKeyPem)
        issued.usedBy?.let { terminalId ->
            val earlier = terminals.getValue(terminalId)
            if (earlier.publicKey.encoded.contentEquals(publicKey.encoded)) return earlier.toActivated()
            throw StandInError(409, "ACTIVATION_CODE_USED", "Activation code was already used")
        }
        val thumbprint = base64Url(sha256(publicKey.encoded))
        val signed = try {
            TerminalActivationProof.canonicalPayload(
                proofVersion = request.proofVersion,
                activationCode = code,
                publicKeyThumbprint = thumbprint,
                devicePlatform = request.devicePlatform,
                hardwareFingerprint = request.hardwareFingerprint,
                appVersion = request.appVersion,
                osVersion = request.osVersion,
                capabilities = request.capabilities,
            )
        } catch (error: IllegalArgumentException) {
            throw StandInError(400, "INVALID_ACTIVATION_PROOF", error.message ?: "Activation proof is invalid")
        }
        if (!verifyEcdsa(publicKey, signed, request.proofSignature)) {
            throw StandInError(401, "ACTIVATION_PROOF_REJECTED", "Activation proof signature does not verify")
        }
        val store = store(issued.storeId)
        val at = now()
        terminals.values
            .filter { it.storeId == store.seed.id && it.laneCode == issued.laneCode && it.status == "ACTIVE" }
            .forEach { it.status = "REPLACED"; it.updatedAt = at }
        val terminal = TerminalRecord(
            terminalId = UUID.randomUUID().toString(),
            numericId = 100L + terminals.size + 1,
            terminalCode = "${store.seed.storeCode}-${issued.laneCode}",
            storeId = store.seed.id,
            laneCode = issued.laneCode,
            publicKeyPem = request.publicKeyPem,
            publicKey = publicKey,
            hardwareFingerprint = request.hardwareFingerprint,
            attestationStatus = if (request.attestationCertificateChain.isEmpty()) "NOT_PROVIDED" else "UNVERIFIED",
            activatedAt = at,
        )
        terminals[terminal.terminalId] = terminal
        issued.usedBy = terminal.terminalId
        return terminal.toActivated()
    }

    fun terminal(terminalId: String): TerminalRecord? =
        runCatching { UUID.fromString(terminalId.trim()).toString() }.getOrNull()?.let(terminals::get)

    fun heartbeat(terminal: TerminalRecord, request: TerminalHeartbeatRequest): BootstrapTerminalSummary {
        terminal.lastHeartbeatAt = now()
        terminal.lastHeartbeat = request
        return terminal.toBootstrap()
    }

    // ---- Bootstrap, catalog, customers ----

    fun bootstrap(organizationId: Long?): BootstrapSummary {
        if (organizationId != null && organizationId != organization.id) {
            throw StandInError(403, "UNKNOWN_ORGANIZATION", "Not a member of organization $organizationId")
        }
        return BootstrapSummary(
            organizationId = organization.id,
            organizationName = organization.name,
            organizationShortCode = organization.shortCode,
            acquirerName = organization.acquirerName,
            acquirerStatus = organization.acquirerStatus,
            externalMerchantId = organization.externalMerchantId,
            stores = stores.values.map { store ->
                BootstrapStoreSummary(
                    id = store.seed.id,
                    storeName = store.seed.storeName,
                    storeCode = store.seed.storeCode,
                    storeAlias = store.seed.storeAlias,
                    city = store.seed.city,
                    region = store.seed.region,
                    operatingProfile = store.seed.operatingProfile,
                    terminals = terminals.values.filter { it.storeId == store.seed.id }.map { it.toBootstrap() },
                )
            },
            generatedAt = now().toString(),
        )
    }

    fun catalogBootstrap(storeId: Long): CatalogBootstrapSummary {
        val store = store(storeId)
        return CatalogBootstrapSummary(
            organizationId = organization.id,
            storeId = storeId,
            storeName = store.seed.storeName,
            items = store.items.values.toList(),
            supervisors = store.supervisors,
            engagementPolicy = engagementPolicy,
            rewards = rewards,
            promotions = promotions,
            generatedAt = now().toString(),
        )
    }

    fun lookup(storeId: Long, barcode: String): CatalogLookupSummary {
        val code = barcode.trim()
        return CatalogLookupSummary(
            barcode = code,
            matches = store(storeId).items.values.filter { it.active && (it.primaryBarcode == code || code in it.barcodes) },
        )
    }

    fun searchCustomers(storeId: Long, query: String?): List<PosCustomerSummary> {
        store(storeId)
        val needle = query?.trim()?.lowercase().orEmpty()
        return customers.filter { it.seed.active }
            .filter { customer ->
                needle.isEmpty() || with(customer.seed) {
                    listOfNotNull(fullName, customerRef, phoneNumber, email, loyaltyCardNumber)
                        .any { it.lowercase().contains(needle) }
                }
            }
            .take(50)
            .map { customerSummary(it) }
    }

    fun customerActivity(customerId: Long): PosCustomerActivitySummary {
        val customer = customers.firstOrNull { it.seed.id == customerId }
            ?: throw StandInError(404, "UNKNOWN_CUSTOMER", "Customer $customerId is not known")
        return PosCustomerActivitySummary(
            customer = customerSummary(customer),
            recentActivity = salesOf(customer).sortedByDescending { it.createdAt }.take(20).map { sale ->
                PosCustomerActivityEntrySummary(
                    saleId = sale.id,
                    saleReference = sale.saleReference,
                    receiptNumber = sale.receipt?.receiptNumber,
                    storeName = sale.store.seed.storeName,
                    currency = sale.currency,
                    saleStatus = sale.status.name,
                    totalAmount = sale.total,
                    paidAmount = sale.paid,
                    refundedAmount = sale.refunded,
                    loyaltyPointsAwarded = sale.pointsAwarded,
                    loyaltyPointsRedeemed = sale.pointsRedeemed,
                    createdAt = sale.createdAt.toString(),
                )
            },
        )
    }

    private fun salesOf(customer: CustomerRecord) = sales.values.filter { it.customer === customer }

    private fun customerSummary(customer: CustomerRecord): PosCustomerSummary {
        val seed = customer.seed
        val completed = salesOf(customer).filter { it.completedAt != null }
        val earned = completed.sumOf { it.pointsAwarded }.toInt()
        val redeemed = salesOf(customer).sumOf { it.pointsRedeemed }.toInt()
        return seed.copy(
            pointsBalance = seed.pointsBalance + earned - redeemed,
            lifetimePointsEarned = seed.lifetimePointsEarned + earned,
            lifetimePointsRedeemed = seed.lifetimePointsRedeemed + redeemed,
            totalSpendAmount = if (completed.isEmpty()) seed.totalSpendAmount
            else (seed.totalSpendAmount ?: BigDecimal.ZERO).add(completed.sumMoney { it.total }).money(),
            visitCount = seed.visitCount + completed.size,
            lastVisitAt = completed.maxOfOrNull { it.completedAt!! }?.toString() ?: seed.lastVisitAt,
        )
    }

    // ---- Cashier sessions ----

    fun openSession(request: OpenSessionRequest, terminal: TerminalRecord, caller: Caller): SessionRecord {
        if (terminal(request.terminalId) !== terminal) {
            throw StandInError(403, "TERMINAL_MISMATCH", "A terminal can only open its own session")
        }
        val store = store(terminal.storeId)
        if (request.currency != store.currency) {
            throw StandInError(400, "CURRENCY_MISMATCH", "Store ${store.seed.id} trades in ${store.currency}")
        }
        val openingFloat = (request.openingFloat ?: BigDecimal.ZERO).money()
        if (openingFloat.signum() < 0) throw StandInError(400, "INVALID_AMOUNT", "Opening float cannot be negative")
        sessions.values.firstOrNull { it.terminal === terminal && it.status == PosSessionStatus.OPEN }?.let {
            throw StandInError(409, "SESSION_ALREADY_OPEN", "Terminal ${terminal.terminalCode} already has open session ${it.sessionRef}")
        }
        val session = SessionRecord(
            id = UUID.randomUUID().toString(),
            sessionRef = "SHIFT-${terminal.terminalCode}-%05d".format(nextNumber()),
            terminal = terminal,
            cashierSubject = caller.subject,
            cashierUsername = caller.username,
            currency = request.currency,
            openingFloat = openingFloat,
            openedAt = now(),
        )
        sessions[session.id] = session
        return session
    }

    fun closeSession(sessionId: String, request: CloseSessionRequest, terminal: TerminalRecord): SessionRecord {
        val session = session(sessionId)
        if (session.terminal !== terminal) throw StandInError(403, "TERMINAL_MISMATCH", "The session belongs to another terminal")
        if (session.status != PosSessionStatus.OPEN) throw StandInError(409, "SESSION_NOT_OPEN", "Session ${session.sessionRef} is not open")
        val closingCash = request.closingCashAmount.money()
        if (closingCash.signum() < 0) throw StandInError(400, "INVALID_AMOUNT", "Closing cash cannot be negative")
        val expected = expectedCash(session)
        session.status = PosSessionStatus.CLOSED
        session.closingCash = closingCash
        session.expectedCashAtClose = expected
        session.variance = closingCash.subtract(expected).money()
        session.closeNote = request.note
        session.closedAt = now()
        return session
    }

    fun session(sessionId: String): SessionRecord =
        sessions[sessionId.trim()] ?: throw StandInError(404, "UNKNOWN_SESSION", "Session $sessionId is not known")

    /** Opening float plus cash captured on the session's sales, less cash paid out by refunds booked on it. */
    fun expectedCash(session: SessionRecord): BigDecimal {
        val captured = sales.values.filter { it.session === session }
            .flatMap { it.tenders }
            .filter { it.type == PosTenderType.CASH && it.wasCaptured }
            .sumMoney { it.amount }
        val refunded = sales.values.flatMap { it.refunds }.filter { it.sessionId == session.id }.sumMoney { it.cashAmount }
        return session.openingFloat.add(captured).subtract(refunded).money()
    }

    fun summary(session: SessionRecord) = CashierSessionSummary(
        id = session.id,
        sessionRef = session.sessionRef,
        storeId = session.terminal.storeId,
        terminalId = session.terminal.terminalId,
        terminalCode = session.terminal.terminalCode,
        laneCode = session.terminal.laneCode,
        cashierSubject = session.cashierSubject,
        cashierUsername = session.cashierUsername,
        status = session.status,
        currency = session.currency,
        openingFloat = session.openingFloat,
        closingCash = session.closingCash,
        expectedCash = session.expectedCashAtClose ?: expectedCash(session),
        variance = session.variance,
        closeNote = session.closeNote,
        openedAt = session.openedAt.toString(),
        closedAt = session.closedAt?.toString(),
        submittedAt = session.submittedAt?.toString(),
    )

    // ---- Sales ----

    fun createSale(request: CreateSaleRequest, terminal: TerminalRecord, caller: Caller): SaleRecord {
        val session = session(request.sessionId)
        if (session.terminal !== terminal) throw StandInError(403, "TERMINAL_MISMATCH", "The session belongs to another terminal")
        if (session.status != PosSessionStatus.OPEN) throw StandInError(409, "SESSION_NOT_OPEN", "Session ${session.sessionRef} is not open")
        if (request.currency != session.currency) throw StandInError(400, "CURRENCY_MISMATCH", "The session trades in ${session.currency}")
        val reference = request.saleReference.trim()
        if (reference.isEmpty()) throw StandInError(400, "INVALID_SALE", "A sale reference is required")
        val store = store(terminal.storeId)
        if (sales.values.any { it.store === store && it.saleReference == reference }) {
            throw StandInError(409, "DUPLICATE_SALE_REFERENCE", "Sale reference $reference is already used")
        }
        if (request.lines.isEmpty()) throw StandInError(400, "INVALID_SALE", "A sale needs at least one line")
        val lines = request.lines.mapIndexed { index, line ->
            val item = store.items[line.itemId]?.takeIf { it.active }
                ?: throw StandInError(400, "UNKNOWN_ITEM", "Item ${line.itemId} is not sold in store ${store.seed.id}")
            if (line.quantity.signum() <= 0) throw StandInError(400, "INVALID_QUANTITY", "Line ${index + 1} needs a positive quantity")
            if (line.unitPrice.signum() < 0) throw StandInError(400, "INVALID_PRICE", "Line ${index + 1} has a negative price")
            LineRecord(
                id = nextNumber(),
                lineNumber = index + 1,
                item = item,
                quantity = line.quantity,
                unitPrice = line.unitPrice.money(),
                manualPriceOverride = line.manualPriceOverride,
            )
        }
        val saleNumber = nextNumber()
        val saleCode = "S%06d".format(saleNumber)
        val customerReference = request.customerReference?.trim()?.takeIf { it.isNotEmpty() }
        val at = now()
        val sale = SaleRecord(
            id = UUID.randomUUID().toString(),
            saleReference = reference,
            saleCode = saleCode,
            store = store,
            session = session,
            cashierSubject = caller.subject,
            currency = request.currency,
            note = request.note,
            customerReference = customerReference,
            customer = customerReference?.let { ref ->
                customers.firstOrNull { it.seed.active && (it.seed.customerRef == ref || it.seed.loyaltyCardNumber == ref) }
            },
            lines = lines,
            createdAt = at,
        )
        sales[sale.id] = sale
        settle(sale)
        return sale
    }

    fun sale(saleId: String): SaleRecord =
        sales[saleId.trim()] ?: throw StandInError(404, "UNKNOWN_SALE", "Sale $saleId is not known")

    private fun saleAt(saleId: String, terminal: TerminalRecord): SaleRecord = sale(saleId).also {
        if (it.store.seed.id != terminal.storeId) throw StandInError(403, "STORE_MISMATCH", "The sale belongs to another store")
    }

    /**
     * Adds a tender. CASH, CARD_PRESENT, LOYALTY_POINTS and OTHER are captured at once; WALLET,
     * MOBILE_MONEY and QR wait for the customer (PENDING, with a payment prompt) until
     * PosBackendStandIn.settlePendingTender stands in for the provider's answer.
     */
    fun collect(saleId: String, request: CollectSaleRequest, terminal: TerminalRecord): SaleCollectionSummary {
        val sale = saleAt(saleId, terminal)
        if (sale.status != PosSaleStatus.OPEN && sale.status != PosSaleStatus.PARTIALLY_PAID) {
            throw StandInError(409, "SALE_NOT_PAYABLE", "Sale ${sale.saleReference} is ${sale.status}")
        }
        val amount = request.amount.money()
        if (amount.signum() <= 0) throw StandInError(400, "INVALID_AMOUNT", "The tender amount must be positive")
        val open = sale.total.subtract(sale.paid).subtract(sale.tenders.filter { it.isOutstanding }.sumMoney { it.amount })
        if (amount > open) throw StandInError(400, "AMOUNT_EXCEEDS_OUTSTANDING", "Only ${open.money()} ${sale.currency} is left to collect")
        val type = request.tenderType
        engagementPolicy?.let { policy ->
            val allowed = when (type) {
                PosTenderType.CASH -> policy.allowCash
                PosTenderType.CARD_PRESENT -> policy.allowCard
                PosTenderType.WALLET, PosTenderType.MOBILE_MONEY, PosTenderType.QR -> policy.allowMobileWallet
                PosTenderType.LOYALTY_POINTS -> policy.allowLoyaltyPoints
                PosTenderType.OTHER -> true
            }
            if (!allowed) throw StandInError(400, "TENDER_NOT_ALLOWED", "$type is not accepted in this store")
            val live = sale.tenders.count { it.status != PosTenderStatus.VOIDED && it.status != PosTenderStatus.FAILED }
            if (live > 0 && !policy.splitTenderEnabled) throw StandInError(400, "SPLIT_TENDER_NOT_ALLOWED", "Split tenders are not allowed")
            policy.maxTendersPerSale?.let { max ->
                if (live >= max) throw StandInError(400, "TOO_MANY_TENDERS", "A sale takes at most $max tenders")
            }
        }
        val capability = when (type) {
            PosTenderType.WALLET, PosTenderType.QR -> ProviderCapability.CUSTOMER_APP_PAYMENT
            PosTenderType.MOBILE_MONEY -> ProviderCapability.MOBILE_MONEY
            PosTenderType.CARD_PRESENT -> ProviderCapability.CARD_PRESENT
            else -> null
        }
        val provider = capability?.let { cap ->
            sale.store.provider(cap, request.providerCode)
                ?: throw StandInError(400, "PROVIDER_NOT_CONFIGURED", "No $cap provider${request.providerCode?.let { " $it" } ?: ""} is enabled for this store")
        }
        var pointsToRedeem = 0L
        if (type == PosTenderType.LOYALTY_POINTS) {
            val customer = sale.customer ?: throw StandInError(400, "CUSTOMER_REQUIRED", "Loyalty points need a customer on the sale")
            val perPoint = engagementPolicy?.currencyPerPoint?.takeIf { it.signum() > 0 }
                ?: throw StandInError(400, "TENDER_NOT_ALLOWED", "Loyalty points have no currency value here")
            pointsToRedeem = amount.divide(perPoint, 0, RoundingMode.UP).toLong()
            if (pointsToRedeem > customerSummary(customer).pointsBalance) {
                throw StandInError(400, "INSUFFICIENT_POINTS", "The customer does not have $pointsToRedeem points")
            }
        }
        val pending = capability != null && type != PosTenderType.CARD_PRESENT
        val at = now()
        val tender = TenderRecord(
            id = UUID.randomUUID().toString(),
            tenderReference = "TND-%06d".format(nextNumber()),
            type = type,
            amount = amount,
            currency = sale.currency,
            providerCode = provider?.providerCode,
            externalReference = request.externalReference,
            message = request.note,
            createdAt = at,
        )
        if (pending) {
            tender.status = PosTenderStatus.PENDING
        } else {
            tender.capture(at)
        }
        sale.tenders += tender
        sale.pointsRedeemed += pointsToRedeem
        sale.updatedAt = at
        settle(sale)
        val summary = summary(sale)
        return if (pending) {
            SaleCollectionSummary(
                sale = summary,
                message = "Waiting for the customer to approve ${amount.toPlainString()} ${sale.currency} in ${provider!!.displayName}",
                paymentPrompt = PaymentPromptSummary(
                    saleReference = sale.saleReference,
                    saleCode = sale.saleCode,
                    qrPayload = sale.qrPayload,
                    tenderType = type,
                    amount = amount,
                    currency = sale.currency,
                ),
            )
        } else {
            SaleCollectionSummary(sale = summary, message = "${type.name} payment of ${amount.toPlainString()} ${sale.currency} captured")
        }
    }

    fun cancelTender(saleId: String, tenderId: String, reason: String, terminal: TerminalRecord): SaleRecord {
        val sale = saleAt(saleId, terminal)
        val tender = sale.tenders.firstOrNull { it.id == tenderId.trim() }
            ?: throw StandInError(404, "UNKNOWN_TENDER", "Tender $tenderId is not part of sale ${sale.saleReference}")
        if (!tender.isOutstanding) throw StandInError(409, "TENDER_NOT_PENDING", "Tender ${tender.tenderReference} is ${tender.status}")
        val binding = sale.store.seed.operatingProfile.providers.firstOrNull { it.providerCode == tender.providerCode }
        if (binding != null && ProviderOperation.CANCEL_PENDING_PAYMENT !in binding.supportedOperations) {
            throw StandInError(409, "CANCEL_NOT_SUPPORTED", "${binding.displayName} cannot cancel a pending payment")
        }
        tender.status = PosTenderStatus.VOIDED
        tender.message = reason.trim().ifEmpty { null } ?: tender.message
        tender.updatedAt = now()
        sale.updatedAt = tender.updatedAt
        settle(sale)
        return sale
    }

    /** The provider's answer to a pending electronic tender: captured, or failed. */
    fun settlePendingTender(tenderId: String, approved: Boolean): SaleRecord {
        val sale = sales.values.firstOrNull { sale -> sale.tenders.any { it.id == tenderId } }
            ?: throw StandInError(404, "UNKNOWN_TENDER", "Tender $tenderId is not known")
        val tender = sale.tenders.first { it.id == tenderId }
        if (!tender.isOutstanding) throw StandInError(409, "TENDER_NOT_PENDING", "Tender ${tender.tenderReference} is ${tender.status}")
        val at = now()
        if (approved) {
            tender.capture(at)
            tender.providerTransactionReference = "PTX-%06d".format(nextNumber())
            tender.providerOccurredAt = at
        } else {
            tender.status = PosTenderStatus.FAILED
            tender.message = "Declined by the customer"
        }
        tender.updatedAt = at
        sale.updatedAt = at
        settle(sale)
        return sale
    }

    /**
     * Books a refund on an open session of the same store. Quantities may not exceed what is left
     * of each item after earlier refunds, and the amount may not exceed the paid balance left nor,
     * with lines, their value. A full refund without lines returns every remaining quantity. The
     * amount is paid back from captured tenders, cash first.
     */
    fun refund(saleId: String, request: RefundSaleRequest, terminal: TerminalRecord): SaleRecord {
        val sale = saleAt(saleId, terminal)
        val session = session(request.sessionId)
        if (session.terminal !== terminal) throw StandInError(403, "TERMINAL_MISMATCH", "The session belongs to another terminal")
        if (session.status != PosSessionStatus.OPEN) throw StandInError(409, "SESSION_NOT_OPEN", "Session ${session.sessionRef} is not open")
        if (session.terminal.storeId != sale.store.seed.id) throw StandInError(400, "STORE_MISMATCH", "Refunds are booked in the sale's store")
        val refundable = sale.paid.subtract(sale.refunded).money()
        if (refundable.signum() <= 0) throw StandInError(409, "NOTHING_TO_REFUND", "Sale ${sale.saleReference} has no refundable balance")
        val amount = request.amount.money()
        if (amount.signum() <= 0 || amount > refundable) {
            throw StandInError(400, "REFUND_EXCEEDS_BALANCE", "The refund must be between 0 and ${refundable.toPlainString()}")
        }
        val reason = request.reason.trim()
        if (reason.isEmpty()) throw StandInError(400, "REASON_REQUIRED", "A refund reason is required")
        val requested = if (request.lines.isEmpty() && amount == refundable) {
            sale.lines.filter { it.remainingQuantity.signum() > 0 }.map { it.item.itemId!! to it.remainingQuantity }
        } else {
            request.lines.groupBy { it.itemId }.map { (itemId, lines) -> itemId to lines.fold(BigDecimal.ZERO) { sum, line -> sum + line.quantity } }
        }
        val taken = requested.flatMap { (itemId, quantity) ->
            val saleLines = sale.lines.filter { it.item.itemId == itemId }
            if (saleLines.isEmpty()) throw StandInError(400, "UNKNOWN_SALE_LINE", "Item $itemId is not on sale ${sale.saleReference}")
            val remaining = saleLines.fold(BigDecimal.ZERO) { sum, line -> sum + line.remainingQuantity }
            if (quantity.signum() <= 0 || quantity > remaining) {
                throw StandInError(400, "REFUND_QUANTITY_EXCEEDS_REMAINING", "Only ${remaining.toPlainString()} of item $itemId can still be refunded")
            }
            var left = quantity
            saleLines.mapNotNull { line ->
                val part = left.min(line.remainingQuantity)
                left -= part
                if (part.signum() > 0) line to part else null
            }
        }
        if (request.lines.isNotEmpty()) {
            val value = taken.sumMoney { (line, quantity) -> line.unitPrice.multiply(quantity) }
            if (amount > value) throw StandInError(400, "REFUND_EXCEEDS_LINES", "The refund exceeds the value of its lines (${value.toPlainString()})")
        }
        val at = now()
        var left = amount
        var cash = BigDecimal.ZERO
        sale.tenders.filter { it.wasCaptured }.sortedBy { if (it.type == PosTenderType.CASH) 0 else 1 }.forEach { tender ->
            val part = left.min(tender.amount.subtract(tender.refundedAmount))
            if (part.signum() <= 0) return@forEach
            tender.refundedAmount = tender.refundedAmount.add(part).money()
            if (tender.refundedAmount >= tender.amount) {
                tender.status = PosTenderStatus.REFUNDED
                tender.refundedAt = at
            }
            tender.updatedAt = at
            if (tender.type == PosTenderType.CASH) cash += part
            left -= part
        }
        taken.forEach { (line, quantity) ->
            line.refundedQuantity += quantity
            if (request.returnToStock) sale.store.adjustStock(line.item.itemId!!, quantity, at)
        }
        val number = nextNumber()
        sale.refunds += RefundSummary(
            id = UUID.randomUUID().toString(),
            refundReference = "RFD-%06d".format(number),
            sessionId = session.id,
            amount = amount,
            cashAmount = cash.money(),
            currency = sale.currency,
            reason = reason,
            returnToStock = request.returnToStock,
            lines = taken.map { (line, quantity) ->
                RefundLineSummary(
                    itemId = line.item.itemId!!,
                    itemName = line.item.itemName,
                    quantity = quantity,
                    unitPrice = line.unitPrice,
                    taxAmount = BigDecimal.ZERO.money(),
                    discountAmount = BigDecimal.ZERO.money(),
                    lineTotal = line.unitPrice.multiply(quantity).money(),
                )
            },
            status = "COMPLETED",
            creditNoteNumber = "CN-${sale.store.seed.storeCode}-%06d".format(number),
            printablePayload = listOf(
                sale.store.seed.storeName,
                "CREDIT NOTE CN-${sale.store.seed.storeCode}-%06d".format(number),
                "Sale ${sale.saleReference}",
                "Refund ${amount.toPlainString()} ${sale.currency}",
                "Reason: $reason",
            ).joinToString("\n"),
            fiscalStatus = sale.store.fiscalStatus,
            refundedAt = at.toString(),
            updatedAt = at.toString(),
        )
        sale.updatedAt = at
        settle(sale)
        return sale
    }

    /** Status from the captured and refunded amounts; on first reaching PAID: receipt, stock, points. */
    private fun settle(sale: SaleRecord) {
        val paid = sale.paid
        sale.status = when {
            sale.refunded.signum() > 0 && sale.refunded >= paid -> PosSaleStatus.REFUNDED
            paid >= sale.total -> PosSaleStatus.PAID
            paid.signum() > 0 -> PosSaleStatus.PARTIALLY_PAID
            else -> PosSaleStatus.OPEN
        }
        if (sale.status != PosSaleStatus.PAID || sale.completedAt != null) return
        val at = now()
        sale.completedAt = at
        sale.lines.forEach { sale.store.adjustStock(it.item.itemId!!, it.quantity.negate(), at) }
        val policy = engagementPolicy
        if (sale.customer != null && policy != null && policy.loyaltyEnabled) {
            sale.pointsAwarded = policy.earnRatePointsPerCurrency?.multiply(sale.total)?.setScale(0, RoundingMode.DOWN)?.toLong() ?: 0L
        }
        val receiptNumber = "RCP-${sale.store.seed.storeCode}-%06d".format(nextNumber())
        sale.receipt = ReceiptSummary(
            id = UUID.randomUUID().toString(),
            receiptNumber = receiptNumber,
            printablePayload = buildList {
                add(sale.store.seed.storeName)
                add("Receipt $receiptNumber")
                add("Sale ${sale.saleReference}  Lane ${sale.session.terminal.laneCode}")
                sale.lines.forEach { add("${it.item.itemName}  ${it.quantity.toPlainString()} x ${it.unitPrice.toPlainString()} = ${it.lineTotal.toPlainString()}") }
                add("TOTAL ${sale.total.toPlainString()} ${sale.currency}")
                sale.tenders.filter { it.wasCaptured }.forEach { add("${it.type.name} ${it.amount.toPlainString()}") }
            }.joinToString("\n"),
            deliveryMethod = "PRINT",
            deliveryState = "PENDING",
            fiscalStatus = sale.store.fiscalStatus,
            createdAt = at.toString(),
            updatedAt = at.toString(),
        )
    }

    fun summary(sale: SaleRecord) = SaleSummary(
        id = sale.id,
        saleReference = sale.saleReference,
        saleCode = sale.saleCode,
        qrPayload = sale.qrPayload,
        organizationId = organization.id,
        storeId = sale.store.seed.id,
        storeName = sale.store.seed.storeName,
        storeCode = sale.store.seed.storeCode,
        storeAlias = sale.store.seed.storeAlias,
        terminalId = sale.session.terminal.terminalId,
        terminalCode = sale.session.terminal.terminalCode,
        checkoutLane = sale.session.terminal.laneCode,
        sessionId = sale.session.id,
        cashierSubject = sale.cashierSubject,
        status = sale.status,
        subtotalAmount = sale.total,
        taxAmount = BigDecimal.ZERO.money(),
        discountAmount = BigDecimal.ZERO.money(),
        totalAmount = sale.total,
        paidAmount = sale.paid,
        refundedAmount = sale.refunded,
        outstandingAmount = sale.total.subtract(sale.paid).max(BigDecimal.ZERO).money(),
        currency = sale.currency,
        note = sale.note,
        customerReference = sale.customerReference,
        customer = sale.customer?.let { customerSummary(it) }?.let {
            SaleCustomerSummary(
                customerProfileId = it.id,
                linkedUserProfileId = it.linkedUserProfileId,
                customerRef = it.customerRef,
                fullName = it.fullName,
                phoneNumber = it.phoneNumber,
                email = it.email,
                loyaltyCardNumber = it.loyaltyCardNumber,
                pointsBalance = it.pointsBalance.toLong(),
                lastVisitAt = it.lastVisitAt,
            )
        },
        lines = sale.lines.map { line ->
            SaleLineSummary(
                id = line.id,
                lineNumber = line.lineNumber,
                itemId = line.item.itemId,
                sku = line.item.sku,
                barcode = line.item.primaryBarcode,
                itemName = line.item.itemName,
                quantity = line.quantity,
                unitPrice = line.unitPrice,
                taxAmount = BigDecimal.ZERO.money(),
                discountAmount = BigDecimal.ZERO.money(),
                lineTotal = line.lineTotal,
                priceSource = if (line.manualPriceOverride) "MANUAL_OVERRIDE" else line.item.priceSource,
                manualPriceOverride = line.manualPriceOverride,
            )
        },
        tenders = sale.tenders.map { it.summary() },
        receipt = sale.receipt,
        refunds = sale.refunds.toList(),
        createdAt = sale.createdAt.toString(),
        updatedAt = sale.updatedAt.toString(),
        completedAt = sale.completedAt?.toString(),
    )

    // ---- Supervisor override ----

    /** Approved only for a supervisor of the store (by username or user profile id) whose PIN matches. */
    fun authorizeOverride(request: OverrideAuthorizeRequest, terminal: TerminalRecord): OverrideAuthorizeSummary {
        val store = store(request.storeId)
        if (store.seed.id != terminal.storeId) throw StandInError(403, "STORE_MISMATCH", "The terminal belongs to another store")
        if (request.actionType.isBlank()) throw StandInError(400, "ACTION_REQUIRED", "An override action type is required")
        val query = request.supervisorQuery.trim()
        val supervisor = store.supervisors.firstOrNull {
            it.username.equals(query, ignoreCase = true) || it.userProfileId?.toString() == query
        }
        val approved = supervisor != null && PinHash.matches(request.pin.trim(), supervisor.pinHash)
        val event = OverrideAuthorizeSummary(
            eventId = UUID.randomUUID().toString(),
            approved = approved,
            supervisorSubject = supervisor?.takeIf { approved }?.let { "user:${it.userProfileId}" },
            supervisorUserProfileId = supervisor?.takeIf { approved }?.userProfileId,
            supervisorUsername = supervisor?.takeIf { approved }?.username,
            supervisorName = supervisor?.takeIf { approved }?.displayName,
            actionType = request.actionType,
            reason = request.reason,
            approvedAt = if (approved) now().toString() else null,
            message = if (approved) "Approved by ${supervisor!!.displayName ?: supervisor.username}"
            else "Supervisor credentials were not accepted",
        )
        overrides += event
        return event
    }

    // ---- Reconciliation ----

    /** Sales of the store whose creation date (in the store's time zone) lies within from..to. */
    fun reconciliation(storeId: Long, from: String?, to: String?): StoreReconciliationSummary {
        val store = store(storeId)
        fun date(text: String?) = text?.let {
            runCatching { LocalDate.parse(it) }.getOrElse { throw StandInError(400, "INVALID_DATE", "Dates are yyyy-MM-dd") }
        }
        val fromDate = date(from)
        val toDate = date(to)
        val counted = sales.values.filter { sale ->
            val day = sale.createdAt.atZone(store.zone).toLocalDate()
            sale.store === store && sale.status != PosSaleStatus.VOIDED && sale.status != PosSaleStatus.CANCELLED &&
                (fromDate == null || !day.isBefore(fromDate)) && (toDate == null || !day.isAfter(toDate))
        }
        fun captured(type: PosTenderType) = counted.flatMap { it.tenders }.filter { it.type == type && it.wasCaptured }.sumMoney { it.amount }
        return StoreReconciliationSummary(
            storeId = storeId,
            storeName = store.seed.storeName,
            storeCode = store.seed.storeCode,
            storeAlias = store.seed.storeAlias,
            fromDate = from,
            toDate = to,
            saleCount = counted.size.toLong(),
            grossSales = counted.sumMoney { it.total },
            paidAmount = counted.sumMoney { it.paid },
            refundedAmount = counted.sumMoney { it.refunded },
            outstandingAmount = counted.sumMoney { it.total.subtract(it.paid).max(BigDecimal.ZERO) },
            cashCaptured = captured(PosTenderType.CASH),
            cardCaptured = captured(PosTenderType.CARD_PRESENT),
            walletCaptured = captured(PosTenderType.WALLET),
            qrCaptured = captured(PosTenderType.QR),
            mobileMoneyCaptured = captured(PosTenderType.MOBILE_MONEY),
            loyaltyPointsCaptured = captured(PosTenderType.LOYALTY_POINTS),
            terminals = terminals.values.filter { it.storeId == storeId }.map { terminal ->
                val own = counted.filter { it.session.terminal === terminal }
                TerminalReconciliationSummary(
                    terminalId = terminal.terminalId,
                    terminalCode = terminal.terminalCode,
                    checkoutLane = terminal.laneCode,
                    saleCount = own.size.toLong(),
                    paidAmount = own.sumMoney { it.paid },
                )
            },
        )
    }

    // ---- Records ----

    internal inner class StoreRecord(val seed: SeedStore) {
        val items = seed.items.filter { it.itemId != null }.associateByTo(linkedMapOf()) { it.itemId!! }
        val supervisors = seed.supervisors.map {
            SupervisorProfileSummary(
                userProfileId = it.userProfileId,
                username = it.username,
                displayName = it.displayName,
                role = it.role,
                pinHash = PinHash.of(it.pin),
                pinUpdatedAt = now().toString(),
            )
        }
        val currency: String get() = checkNotNull(seed.operatingProfile.currencyCode) { "Store ${seed.id} has no currency" }
        val zone: ZoneId get() = seed.operatingProfile.timeZone?.let(ZoneId::of) ?: ZoneId.of("UTC")
        // DISABLED is the only fiscalization mode there is, so no receipt or credit note awaits a fiscal device.
        val fiscalStatus: String get() = "NOT_REQUIRED"

        /** The named provider of that capability, or the preferred one (lowest priority number). */
        fun provider(capability: ProviderCapability, providerCode: String?): ClientProviderBinding? =
            seed.operatingProfile.providers.filter { it.capability == capability }
                .filter { providerCode == null || it.providerCode == providerCode }
                .minByOrNull { it.priority }

        fun adjustStock(itemId: Long, delta: BigDecimal, at: Instant) {
            val item = items[itemId] ?: return
            val onHand = item.quantityOnHand ?: return
            items[itemId] = item.copy(quantityOnHand = onHand.add(delta), updatedAt = at.toString())
        }
    }

    internal class ActivationCodeRecord(val code: String, val storeId: Long, val laneCode: String) {
        var usedBy: String? = null
    }

    internal class CustomerRecord(val seed: PosCustomerSummary)

    internal inner class TerminalRecord(
        val terminalId: String,
        val numericId: Long,
        val terminalCode: String,
        val storeId: Long,
        val laneCode: String,
        val publicKeyPem: String,
        val publicKey: PublicKey,
        val hardwareFingerprint: String?,
        val attestationStatus: String,
        val activatedAt: Instant,
    ) {
        var status = "ACTIVE"
        var updatedAt = activatedAt
        var lastHeartbeatAt: Instant? = null
        var lastHeartbeat: TerminalHeartbeatRequest? = null

        fun toActivated() = ActivatedTerminal(
            terminalId = terminalId,
            terminalCode = terminalCode,
            organizationId = organization.id,
            storeId = storeId,
            laneCode = laneCode,
            displayName = "${store(storeId).seed.storeName} lane $laneCode",
            configurationVersion = store(storeId).seed.operatingProfile.version ?: 1L,
            activatedAt = activatedAt.toString(),
            attestationStatus = attestationStatus,
        )

        fun toBootstrap() = BootstrapTerminalSummary(
            id = numericId,
            externalTerminalId = terminalId,
            terminalCode = terminalCode,
            checkoutLane = laneCode,
            deviceId = hardwareFingerprint,
            status = status,
            active = status == "ACTIVE",
            lastHeartbeatAt = lastHeartbeatAt?.toString(),
            createdAt = activatedAt.toString(),
            updatedAt = updatedAt.toString(),
        )

        fun toView() = StandInTerminal(
            terminalId = terminalId,
            terminalCode = terminalCode,
            storeId = storeId,
            laneCode = laneCode,
            status = status,
            publicKeyPem = publicKeyPem,
            activatedAt = activatedAt.toString(),
            lastHeartbeatAt = lastHeartbeatAt?.toString(),
            lastHeartbeat = lastHeartbeat,
        )
    }

    internal class SessionRecord(
        val id: String,
        val sessionRef: String,
        val terminal: TerminalRecord,
        val cashierSubject: String,
        val cashierUsername: String?,
        val currency: String,
        val openingFloat: BigDecimal,
        val openedAt: Instant,
    ) {
        var status = PosSessionStatus.OPEN
        var closingCash: BigDecimal? = null
        var expectedCashAtClose: BigDecimal? = null
        var variance: BigDecimal? = null
        var closeNote: String? = null
        var closedAt: Instant? = null
        var submittedAt: Instant? = null
        var pack: com.garleza.pos.model.SignedCloseOfDayPack? = null
    }

    internal class LineRecord(
        val id: Long,
        val lineNumber: Int,
        val item: CatalogItemSummary,
        val quantity: BigDecimal,
        val unitPrice: BigDecimal,
        val manualPriceOverride: Boolean,
    ) {
        val lineTotal: BigDecimal = unitPrice.multiply(quantity).money()
        var refundedQuantity: BigDecimal = BigDecimal.ZERO
        val remainingQuantity: BigDecimal get() = quantity.subtract(refundedQuantity)
    }

    internal class TenderRecord(
        val id: String,
        val tenderReference: String,
        val type: PosTenderType,
        val amount: BigDecimal,
        val currency: String,
        val providerCode: String?,
        val externalReference: String?,
        var message: String?,
        val createdAt: Instant,
    ) {
        var status = PosTenderStatus.PENDING
        var refundedAmount: BigDecimal = BigDecimal.ZERO.money()
        var capturedAt: Instant? = null
        var refundedAt: Instant? = null
        var updatedAt: Instant = createdAt
        var providerTransactionReference: String? = null
        var providerOccurredAt: Instant? = null

        val isOutstanding get() = status == PosTenderStatus.PENDING || status == PosTenderStatus.AUTHORIZED
        val wasCaptured get() = status == PosTenderStatus.CAPTURED || status == PosTenderStatus.REFUNDED

        fun capture(at: Instant) {
            status = PosTenderStatus.CAPTURED
            capturedAt = at
        }

        fun summary() = TenderSummary(
            id = id,
            tenderReference = tenderReference,
            tenderType = type,
            status = status,
            amount = amount,
            refundedAmount = refundedAmount,
            currency = currency,
            providerReference = providerCode?.let { "$it-$tenderReference" },
            providerTransactionReference = providerTransactionReference,
            providerCode = providerCode,
            providerOccurredAt = providerOccurredAt?.toString(),
            externalReference = externalReference,
            message = message,
            capturedAt = capturedAt?.toString(),
            refundedAt = refundedAt?.toString(),
            createdAt = createdAt.toString(),
            updatedAt = updatedAt.toString(),
        )
    }

    internal inner class SaleRecord(
        val id: String,
        val saleReference: String,
        val saleCode: String,
        val store: StoreRecord,
        val session: SessionRecord,
        val cashierSubject: String,
        val currency: String,
        val note: String?,
        val customerReference: String?,
        val customer: CustomerRecord?,
        val lines: List<LineRecord>,
        val createdAt: Instant,
    ) {
        var status = PosSaleStatus.OPEN
        val tenders = mutableListOf<TenderRecord>()
        val refunds = mutableListOf<RefundSummary>()
        var receipt: ReceiptSummary? = null
        var updatedAt: Instant = createdAt
        var completedAt: Instant? = null
        var pointsAwarded = 0L
        var pointsRedeemed = 0L
        val qrPayload get() = "EMALI2POS:${organization.id}:${store.seed.id}:$saleCode"
        val total: BigDecimal get() = lines.sumMoney { it.lineTotal }
        val paid: BigDecimal get() = tenders.filter { it.wasCaptured }.sumMoney { it.amount }
        val refunded: BigDecimal get() = refunds.sumMoney { it.amount }
    }

    companion object {
        const val ACTIVATION_ALPHABET = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"

        fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

        fun base64Url(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

        /** An X.509 SubjectPublicKeyInfo in PEM armour, as AndroidDeviceKeyStore.getOrCreatePublicKeyPem writes it. */
        fun parsePublicKeyPem(pem: String): PublicKey = try {
            val body = pem.replace(Regex("-----(BEGIN|END) PUBLIC KEY-----"), "").replace(Regex("\\s"), "")
            KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(body)))
        } catch (error: Exception) {
            throw StandInError(400, "INVALID_PUBLIC_KEY", "The public key is not an EC key in PEM form")
        }

        /** SHA256withECDSA over [payload]; the DER signature comes as unpadded base64url. */
        fun verifyEcdsa(publicKey: PublicKey, payload: ByteArray, signatureBase64Url: String): Boolean = try {
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(publicKey)
                update(payload)
                verify(Base64.getUrlDecoder().decode(signatureBase64Url.trim()))
            }
        } catch (error: Exception) {
            false
        }
    }
}

/** Who sent the request, read from the bearer token (see PosBackendHttp.caller). */
internal data class Caller(val subject: String, val username: String?)

/**
 * The PIN hash the stand-in publishes in catalog bootstrap and checks on override:
 * "sha256:<salt>:<lowercase hex of SHA-256 over salt + ':' + pin>". The app only stores it.
 */
internal object PinHash {
    private val random = SecureRandom()

    fun of(pin: String): String {
        val salt = PosBackendLedger.base64Url(ByteArray(12).also(random::nextBytes))
        return "sha256:$salt:${hex(salt, pin)}"
    }

    fun matches(pin: String, hash: String): Boolean {
        val parts = hash.split(':')
        if (parts.size != 3 || parts[0] != "sha256") return false
        return MessageDigest.isEqual(hex(parts[1], pin).toByteArray(), parts[2].toByteArray())
    }

    private fun hex(salt: String, pin: String) =
        PosBackendLedger.sha256("$salt:$pin".toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}

internal fun BigDecimal.money(): BigDecimal = setScale(2, RoundingMode.HALF_UP)

internal fun <T> Iterable<T>.sumMoney(selector: (T) -> BigDecimal): BigDecimal =
    fold(BigDecimal.ZERO) { sum, element -> sum.add(selector(element)) }.money()
