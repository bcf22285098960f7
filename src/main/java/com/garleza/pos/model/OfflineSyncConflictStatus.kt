/*
 * Serializable states of a sync conflict; renaming a constant changes its encoded name.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class OfflineSyncConflictStatus {
    OPEN,
    RETRY_REQUESTED,
    DISCARDED,
    RESOLVED,
}
