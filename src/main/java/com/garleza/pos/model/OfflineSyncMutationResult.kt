/*
 * Serializable record of how one offline mutation, keyed by its client mutation id, was resolved:
 * a status, an outcome code and a message.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Fields defaulting to null may be absent from decoded input.
 */
@Serializable
data class OfflineSyncMutationResult(
    val clientMutationId: String,
    val operation: OfflineSyncOperation,
    val status: OfflineSyncMutationStatus,
    val outcomeCode: String,
    val message: String,
    val resourceType: String? = null,
    val resourceId: String? = null,
    val resourceReference: String? = null,
    val conflictId: String? = null,
    val data: JsonObject? = null,
)
