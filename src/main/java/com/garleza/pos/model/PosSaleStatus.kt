/*
 * Serializable sale states, encoded by constant name under default enum serialization.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class PosSaleStatus {
    OPEN,
    PARTIALLY_PAID,
    PAID,
    REFUNDED,
    VOIDED,
    CANCELLED
}
