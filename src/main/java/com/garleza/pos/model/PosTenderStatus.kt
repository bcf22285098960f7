/*
 * Serializable tender states, encoded by constant name under default enum serialization.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class PosTenderStatus {
    PENDING,
    AUTHORIZED,
    CAPTURED,
    FAILED,
    REFUNDED,
    VOIDED
}
