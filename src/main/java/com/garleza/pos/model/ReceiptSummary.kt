/*
 * Holds one receipt's printable content with its delivery and fiscal details as plain strings,
 * including timestamps, which are not parsed here; three fiscal number fields decode through
 * FlexibleStringSerializer instead of the default string handling.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Every property except receiptNumber and printablePayload has a null default, so decoding leaves
 * missing keys as null, while JSON lacking either required field fails to decode.
 */
@Serializable
data class ReceiptSummary(
    val id: String? = null,
    val receiptNumber: String,
    val printablePayload: String,
    val deliveryMethod: String? = null,
    val deliveryState: String? = null,
    val lastDeliveredAt: String? = null,
    val fiscalStatus: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fiscalInvoiceNumber: String? = null,
    val fiscalReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fiscalCurrentReceiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fiscalTotalReceiptNumber: String? = null,
    val fiscalInternalData: String? = null,
    val fiscalReceiptSignature: String? = null,
    val fiscalControlUnitAt: String? = null,
    val fiscalResponseCode: String? = null,
    val fiscalMessage: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
