package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * One offline replay batch: the server answers with the same batchId and terminalId (the external
 * terminal id) and one result per mutation's clientMutationId.
 */
@Serializable
data class OfflineSyncBatchRequest(
    val batchId: String,
    val terminalId: String,
    val mutations: List<OfflineSyncMutation>,
)
