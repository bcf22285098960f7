/*
 * Serializable carrier of a receipt's identifier, public URL and QR payload.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
data class DigitalReceiptLinkSummary(
    val receiptId: String,
    val publicUrl: String,
    val qrPayload: String
)
