// Stand-in for the POS back-end API (not part of the app; see PosBackendStandIn): seals a closed
// cashier session into a close-of-day pack and signs it with a P-256 key pair made at start, in the
// encodings model/CloseOfDayPackVerifier checks (SHA256withECDSA, standard Base64 of the SPKI and of
// the DER signature, lowercase hex SHA-256 of the canonical JSON).
package com.garleza.pos.stubs.api

import com.garleza.pos.model.CloseOfDayExceptionSummary
import com.garleza.pos.model.CloseOfDayFiscalStatusSummary
import com.garleza.pos.model.CloseOfDayIntegritySummary
import com.garleza.pos.model.CloseOfDayPackVerifier
import com.garleza.pos.model.CloseOfDayPayload
import com.garleza.pos.model.CloseOfDayRefundSummary
import com.garleza.pos.model.CloseOfDaySalesSummary
import com.garleza.pos.model.CloseOfDaySigningKey
import com.garleza.pos.model.CloseOfDayTenderSummary
import com.garleza.pos.model.PosSaleStatus
import com.garleza.pos.model.PosSessionStatus
import com.garleza.pos.model.PosTenderStatus
import com.garleza.pos.model.SignedCloseOfDayPack
import java.math.BigDecimal
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json

internal class CloseOfDaySigner {
    private val keyPair = KeyPairGenerator.getInstance("EC")
        .apply { initialize(ECGenParameterSpec("secp256r1")) }
        .generateKeyPair()
    private val publicKeyBase64 = Base64.getEncoder().encodeToString(keyPair.public.encoded)
    private val keyId = "cod-" + hex(PosBackendLedger.sha256(keyPair.public.encoded)).take(16)
    private val json = Json { encodeDefaults = true; explicitNulls = false }

    val signingKey = CloseOfDaySigningKey(
        signatureAlgorithm = CloseOfDayPackVerifier.SIGNATURE_ALGORITHM,
        signingKeyId = keyId,
        signingPublicKeyBase64 = publicKeyBase64,
    )

    fun sign(payload: CloseOfDayPayload): SignedCloseOfDayPack {
        val canonical = json.encodeToString(CloseOfDayPayload.serializer(), payload)
        val bytes = canonical.toByteArray(Charsets.UTF_8)
        val signature = Signature.getInstance(CloseOfDayPackVerifier.SIGNATURE_ALGORITHM).run {
            initSign(keyPair.private)
            update(bytes)
            sign()
        }
        return SignedCloseOfDayPack(
            packId = UUID.randomUUID().toString(),
            payload = payload,
            canonicalPayload = canonical,
            payloadSha256 = hex(PosBackendLedger.sha256(bytes)),
            signatureAlgorithm = signingKey.signatureAlgorithm,
            signingKeyId = keyId,
            signingPublicKeyBase64 = publicKeyBase64,
            signatureBase64 = Base64.getEncoder().encodeToString(signature),
        )
    }

    /**
     * Set through PosBackendStandIn.tamperCloseOfDayPacks: packs then go out altered on the way, the
     * signed payload's closing cash raised by 100 with the digest recomputed and the signature left
     * as signed.
     */
    @Volatile
    var tamperPacks = false

    fun onTheWay(pack: SignedCloseOfDayPack): SignedCloseOfDayPack {
        if (!tamperPacks) return pack
        val altered = pack.payload.copy(closingCash = pack.payload.closingCash + BigDecimal(100))
        val canonical = json.encodeToString(CloseOfDayPayload.serializer(), altered)
        return pack.copy(
            payload = altered,
            canonicalPayload = canonical,
            payloadSha256 = hex(PosBackendLedger.sha256(canonical.toByteArray(Charsets.UTF_8))),
        )
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}

/**
 * The pack of a closed session. The first request submits the session (status SUBMITTED) and seals
 * the pack; later requests get the same pack. An open session has no pack yet.
 */
internal fun PosBackendLedger.closeOfDayPack(sessionId: String, caller: Caller, signer: CloseOfDaySigner): SignedCloseOfDayPack {
    val session = session(sessionId)
    session.pack?.let { return it }
    if (session.status == PosSessionStatus.OPEN) {
        throw StandInError(409, "SESSION_OPEN", "Close session ${session.sessionRef} before asking for its pack")
    }
    val at = now()
    val ownSales = sales.values.filter { it.session === session }
    val completed = ownSales.filter { it.status == PosSaleStatus.PAID || it.status == PosSaleStatus.REFUNDED }
    val voided = ownSales.filter { it.status == PosSaleStatus.VOIDED }
    val open = ownSales.filter { it.status == PosSaleStatus.OPEN || it.status == PosSaleStatus.PARTIALLY_PAID }
    val refundsHere = sales.values.flatMap { it.refunds }.filter { it.sessionId == session.id }
    val captured = ownSales.flatMap { it.tenders }.filter { it.wasCaptured }
    val unresolved = ownSales.flatMap { it.tenders }.count { it.status == PosTenderStatus.PENDING || it.status == PosTenderStatus.AUTHORIZED }
    val expected = checkNotNull(session.expectedCashAtClose)
    val computed = expectedCash(session)
    val variance = checkNotNull(session.variance)
    val exceptions = buildList {
        if (variance.signum() != 0) add(CloseOfDayExceptionSummary("CASH_VARIANCE", "WARNING", 1, variance, "Counted cash differs from expected cash by ${variance.toPlainString()}"))
        if (open.isNotEmpty()) add(CloseOfDayExceptionSummary("OPEN_SALES", "WARNING", open.size.toLong(), open.sumMoney { it.total.subtract(it.paid) }, "${open.size} sale(s) were left unpaid"))
        if (unresolved > 0) add(CloseOfDayExceptionSummary("UNRESOLVED_TENDERS", "WARNING", unresolved.toLong(), null, "$unresolved electronic payment(s) are still pending"))
        if (computed != expected) add(CloseOfDayExceptionSummary("DRAWER_LEDGER_MISMATCH", "CRITICAL", 1, computed.subtract(expected), "The drawer ledger changed after the shift closed"))
    }
    session.status = PosSessionStatus.SUBMITTED
    session.submittedAt = at
    val payload = CloseOfDayPayload(
        packVersion = 1,
        sessionId = session.id,
        sessionRef = session.sessionRef,
        organizationId = organization.id,
        storeId = session.terminal.storeId,
        terminalId = session.terminal.terminalId,
        terminalCode = session.terminal.terminalCode,
        laneCode = session.terminal.laneCode,
        cashierSubject = session.cashierSubject,
        cashierUsername = session.cashierUsername,
        status = PosSessionStatus.SUBMITTED.name,
        currency = session.currency,
        openingFloat = session.openingFloat,
        expectedCash = expected,
        closingCash = checkNotNull(session.closingCash),
        variance = variance,
        openedAt = session.openedAt.toString(),
        closedAt = checkNotNull(session.closedAt).toString(),
        submittedAt = at.toString(),
        sales = CloseOfDaySalesSummary(
            completedSaleCount = completed.size.toLong(),
            grossSales = completed.sumMoney { it.total },
            capturedAmount = captured.sumMoney { it.amount },
            refundedOnSales = ownSales.sumMoney { it.refunded },
            outstandingAmount = open.sumMoney { it.total.subtract(it.paid) },
            voidedSaleCount = voided.size.toLong(),
            voidedAmount = voided.sumMoney { it.total },
            openSaleCount = open.size.toLong(),
        ),
        refundsProcessed = CloseOfDayRefundSummary(refundsHere.size.toLong(), refundsHere.sumMoney { it.amount }),
        tenders = captured.groupBy { it.type }.map { (type, tenders) ->
            val amount = tenders.sumMoney { it.amount }
            val refunded = tenders.sumMoney { it.refundedAmount }
            CloseOfDayTenderSummary(type.name, tenders.size.toLong(), amount, refunded, amount.subtract(refunded))
        },
        fiscalStatuses = (
            ownSales.mapNotNull { it.receipt }.map { "RECEIPT" to (it.fiscalStatus ?: "UNKNOWN") } +
                refundsHere.map { "CREDIT_NOTE" to it.fiscalStatus }
            ).groupingBy { it }.eachCount().map { (key, count) -> CloseOfDayFiscalStatusSummary(key.first, key.second, count.toLong()) },
        integrity = CloseOfDayIntegritySummary(
            computedExpectedCash = computed,
            drawerLedgerBalanced = computed == expected,
            openSaleCount = open.size.toLong(),
            unresolvedTenderCount = unresolved.toLong(),
        ),
        exceptions = exceptions,
        sealedBySubject = caller.subject,
        sealedAt = at.toString(),
    )
    return signer.sign(payload).also { session.pack = it }
}
