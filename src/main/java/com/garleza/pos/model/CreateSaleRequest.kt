/*
 * Carries a whole sale: session, references, currency and its CreateSaleLineRequest lines.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * customerReference and note may be omitted and decode as null; every other field is required.
 */
@Serializable
data class CreateSaleRequest(
    val sessionId: String,
    val saleReference: String,
    val customerReference: String? = null,
    val currency: String,
    val lines: List<CreateSaleLineRequest>,
    val note: String? = null
)
