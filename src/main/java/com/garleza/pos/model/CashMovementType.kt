/*
 * Serializable set of cash movement kinds that a summary records.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class CashMovementType {
    PAID_IN,
    PAID_OUT,
    NO_SALE
}
