/*
 * Serializable choices for settling a sync conflict; constants are encoded by name, so renaming
 * breaks stored data.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
enum class OfflineSyncConflictResolution {
    RETRY,
    DISCARD,
    APPLIED,
}
