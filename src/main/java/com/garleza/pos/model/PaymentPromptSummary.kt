/*
 * Serializable payment prompt for one sale, holding its tender type plus an optional sale code, QR
 * payload, amount and currency.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable
import java.math.BigDecimal

/**
 * Decoding requires saleReference and tenderType; amount goes through a custom nullable BigDecimal
 * serializer.
 */
@Serializable
data class PaymentPromptSummary(
    val saleReference: String,
    val saleCode: String? = null,
    val qrPayload: String? = null,
    val tenderType: PosTenderType,
    @Serializable(with = FlexibleNullableBigDecimalSerializer::class)
    val amount: BigDecimal? = null,
    val currency: String? = null
)
