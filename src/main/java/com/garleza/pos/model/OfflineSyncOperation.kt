/*
 * Serializable enum of five operation kinds, from shift opening to shift closing.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class OfflineSyncOperation {
    SHIFT_OPEN,
    SALE_CREATE,
    CASH_COLLECT,
    SALE_REFUND,
    SHIFT_CLOSE,
}
