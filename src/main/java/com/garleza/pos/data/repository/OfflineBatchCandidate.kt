package com.garleza.pos.data.repository

import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.model.OfflineSyncMutation

/**
 * Pairs a queued sync job with its mutation.
 */
internal data class OfflineBatchCandidate(val job: SyncJobEntity, val mutation: OfflineSyncMutation)
