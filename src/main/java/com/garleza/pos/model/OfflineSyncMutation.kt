package com.garleza.pos.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A single offline mutation with its [idempotencyKey] and a loosely typed JSON [payload].
 */
@Serializable
data class OfflineSyncMutation(
    val clientMutationId: String,
    val operation: OfflineSyncOperation,
    val idempotencyKey: String,
    val payload: JsonObject,
)
