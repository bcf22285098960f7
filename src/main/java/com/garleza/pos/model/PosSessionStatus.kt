/*
 * Serializable session states, written and read by their constant names.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class PosSessionStatus {
    OPEN,
    CLOSED,
    SUBMITTED
}
