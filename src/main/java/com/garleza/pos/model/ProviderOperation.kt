/*
 * Serializable enum of two provider operations: cancelling a pending payment or refunding a
 * captured one.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class ProviderOperation {
    CANCEL_PENDING_PAYMENT,
    REFUND_CAPTURED_PAYMENT
}
