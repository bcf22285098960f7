/*
 * Serializable set of four states that an offline mutation result can report.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class OfflineSyncMutationStatus {
    ACCEPTED,
    ALREADY_APPLIED,
    RETRYABLE,
    REJECTED,
}
