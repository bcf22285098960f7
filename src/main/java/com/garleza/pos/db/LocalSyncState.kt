/*
 * Four sync states, from local-only through pending to synced or failed.
 */
package com.garleza.pos.db

enum class LocalSyncState {
    LOCAL_ONLY,
    SYNC_PENDING,
    SYNCED,
    SYNC_FAILED,
}
