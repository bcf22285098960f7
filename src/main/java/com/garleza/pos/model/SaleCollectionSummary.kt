/*
 * Pairs a sale summary with an optional message and payment prompt, both null unless set.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
data class SaleCollectionSummary(
    val sale: SaleSummary,
    val message: String? = null,
    val paymentPrompt: PaymentPromptSummary? = null,
)
