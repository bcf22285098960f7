/*
 * Serializable enum naming provider capabilities, from customer-app and mobile-money payments
 * through card-present, fiscalization and receipt delivery.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class ProviderCapability {
    CUSTOMER_APP_PAYMENT,
    MOBILE_MONEY,
    CARD_PRESENT,
    FISCALIZATION,
    RECEIPT_DELIVERY
}
