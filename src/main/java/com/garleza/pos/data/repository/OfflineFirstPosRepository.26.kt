package com.garleza.pos.data.repository

import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.EngagementPolicyEntity
import com.garleza.pos.db.LocalSyncState
import com.garleza.pos.db.SignedCloseOfDayPackEntity
import com.garleza.pos.model.CashierSessionSummary
import com.garleza.pos.model.CatalogEngagementPolicySummary
import com.garleza.pos.model.CloseOfDayPackVerifier
import com.garleza.pos.model.CloseOfDayPayload
import com.garleza.pos.model.CloseOfDaySigningKey
import com.garleza.pos.model.PosPromotionSummary
import com.garleza.pos.model.PosRewardSummary
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.SignedCloseOfDayPack
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class OfflineFirstPosRepository : PosRepository {
    /**
     * ignoreUnknownKeys lets stored JSON carrying extra fields still decode. encodeDefaults writes
     * fields left at their defaults too.
     */
    private val localJson = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }

    /**
     * The row is marked SYNCED because it mirrors a server summary. Missing amounts become zero,
     * and expectedCash falls back to the opening float. A missing or unparseable openedAt becomes
     * the current time.
     */
    internal fun CashierSessionSummary.toEntity(
        terminalId: Long,
        fallbackStoreId: Long,
        fallbackCashierId: Long?,
        fallbackCashierName: String,
        localSessionId: String,
    ): CashierSessionEntity =
        CashierSessionEntity(
            localSessionId = localSessionId,
            serverSessionId = id,
            sessionRef = sessionRef,
            storeId = storeId ?: fallbackStoreId,
            terminalId = terminalId,
            cashierUserId = fallbackCashierId,
            cashierUsername = cashierUsername ?: fallbackCashierName,
            status = status.name,
            currency = currency,
            openingFloat = normalized(openingFloat ?: BigDecimal.ZERO),
            expectedCash = normalized(expectedCash ?: openingFloat ?: BigDecimal.ZERO),
            closingCash = closingCash?.let { normalized(it) },
            variance = variance?.let { normalized(it) },
            openedAt = openedAt.toInstantOrNull() ?: Instant.now(),
            closedAt = closedAt.toInstantOrNull(),
            syncState = LocalSyncState.SYNCED,
        )

    private fun CatalogEngagementPolicySummary.toEntity(
        storeId: Long,
        rewards: List<PosRewardSummary>,
        promotions: List<PosPromotionSummary>,
    ): EngagementPolicyEntity =
        EngagementPolicyEntity(
            storeId = storeId,
            programName = programName,
            loyaltyEnabled = loyaltyEnabled,
            currencyPerPoint = currencyPerPoint?.let { normalized(it, 4) },
            minimumRedeemPoints = minimumRedeemPoints,
            minimumRedeemAmount = minimumRedeemAmount?.let { normalized(it) },
            maxBasketCoveragePercent = maxBasketCoveragePercent,
            allowPartialRedemption = allowPartialRedemption,
            splitTenderEnabled = splitTenderEnabled,
            maxTendersPerSale = maxTendersPerSale,
            allowCard = allowCard,
            allowMobileWallet = allowMobileWallet,
            allowLoyaltyPoints = allowLoyaltyPoints,
            allowCash = allowCash,
            allowWalletAndLoyaltySameBasket = allowWalletAndLoyaltySameBasket,
            allowCardAndCashSameBasket = allowCardAndCashSameBasket,
            requireSupervisorForMixedTenderRefunds = requireSupervisorForMixedTenderRefunds,
            rewardsJson = localJson.encodeToString(ListSerializer(PosRewardSummary.serializer()), rewards),
            promotionsJson = localJson.encodeToString(ListSerializer(PosPromotionSummary.serializer()), promotions),
            updatedAt = Instant.now(),
        )

    /**
     * The decoded payload and canonicalPayload both come from the stored string, so the fields
     * returned are parsed from the same text that is checked. Verification runs on every load, not
     * only on save.
     */
    internal fun SignedCloseOfDayPackEntity.toVerifiedCloseOfDayPack(): VerifiedCloseOfDayPack =
        VerifiedCloseOfDayPack(
            pack = CloseOfDayPackVerifier.verify(
                SignedCloseOfDayPack(
                    packId = packId,
                    payload = localJson.decodeFromString(CloseOfDayPayload.serializer(), canonicalPayload),
                    canonicalPayload = canonicalPayload,
                    payloadSha256 = payloadSha256,
                    signatureAlgorithm = signatureAlgorithm,
                    signingKeyId = signingKeyId,
                    signingPublicKeyBase64 = signingPublicKeyBase64,
                    signatureBase64 = signatureBase64,
                ),
                CloseOfDaySigningKey(
                    algorithm = signatureAlgorithm,
                    keyId = signingKeyId,
                    publicKeyBase64 = signingPublicKeyBase64,
                ),
            ),
            verifiedAt = verifiedAt,
        )

    /**
     * Null, blank or malformed text gives null instead of throwing.
     */
    private fun String?.toInstantOrNull(): Instant? =
        this?.takeIf(String::isNotBlank)?.let {
            try {
                Instant.parse(it)
            } catch (e: DateTimeParseException) {
                null
            }
        }

    private fun generateTerminalId(storeId: Long, terminalCode: String): Long {
        val normalized = terminalCode.trim().uppercase()
        val raw = "$storeId:$normalized".hashCode().toLong()
        // The hash is widened to Long before negating, so Int.MIN_VALUE cannot overflow. Negative
        // hashes map to 1..2147483648, and non-negative ones are shifted up by 10,000, so the
        // result is always positive.
        return if (raw < 0L) -raw else 10_000L + raw
    }

    // Folds the UUID halves into a non-negative id; falls back to 1 when the fold is zero.
    private fun localTerminalId(externalTerminalId: String): Long {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID.
        val uuid = UUID.fromString(externalTerminalId)
        val folded = (uuid.mostSignificantBits xor uuid.leastSignificantBits) and Long.MAX_VALUE
        return if (folded == 0L) 1L else folded
    }

    private fun PosTenderType.toStandaloneTenderType(): PosTenderType = this

    /**
     * Only WALLET and MOBILE_MONEY return true.
     */
    private fun PosTenderType.requiresOnlineCustomerPrompt(): Boolean = when (this) {
        PosTenderType.WALLET,
        PosTenderType.MOBILE_MONEY,
        -> true
        else -> false
    }

    /**
     * With HALF_UP, 2.345 becomes 2.35 and 2.344 becomes 2.34.
     */
    private fun normalized(value: BigDecimal, scale: Int = 2): BigDecimal =
        value.setScale(scale, RoundingMode.HALF_UP)

    /**
     * The total is rounded after every addition, not once at the end. For example, 0.005 + 0.005
     * gives 0.01 and then 0.02 here, while the exact sum rounds to 0.01.
     */
    private inline fun <T> Iterable<T>.sumOfBigDecimal(selector: (T) -> java.math.BigDecimal): java.math.BigDecimal =
        fold(BigDecimal.ZERO) { total, element -> normalized(total + selector(element)) }
}
