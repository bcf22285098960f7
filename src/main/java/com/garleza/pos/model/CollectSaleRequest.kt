/*
 * Holds a sale collection request, with a required tender type and amount, that
 * kotlinx.serialization encodes and decodes.
 */
package com.garleza.pos.model

import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * The five string fields default to null, so decoding accepts input that leaves them out.
 */
@Serializable
data class CollectSaleRequest(
    val tenderType: PosTenderType,
    @Serializable(with = FlexibleBigDecimalSerializer::class)
    val amount: BigDecimal,
    val externalReference: String? = null,
    val note: String? = null,
    val providerCode: String? = null,
    val customerReference: String? = null,
    val paymentAccountReference: String? = null,
)
