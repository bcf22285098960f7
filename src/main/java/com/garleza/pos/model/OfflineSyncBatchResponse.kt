/*
 * Serializable reply to an offline sync batch, holding per-mutation results plus four counts that
 * default to zero when a payload omits them.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
data class OfflineSyncBatchResponse(
    val batchId: String,
    val terminalId: String,
    val results: List<OfflineSyncMutationResult>,
    val acceptedCount: Int = 0,
    val alreadyAppliedCount: Int = 0,
    val retryableCount: Int = 0,
    val rejectedCount: Int = 0,
)
