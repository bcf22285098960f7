package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * The server wraps answers as {"data": ..., "message": ...}. Both keys may be absent; a missing
 * data is for the caller to refuse.
 */
@Serializable
data class ApiEnvelope<T>(
    val data: T? = null,
    val message: String? = null,
)
