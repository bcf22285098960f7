/*
 * Serializable supervisor profile record holding a PIN hash; only username and pinHash are
 * required, the rest default to null.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
data class SupervisorProfileSummary(
    @Serializable(with = FlexibleLongSerializer::class)
    val userProfileId: Long? = null,
    val username: String,
    val displayName: String? = null,
    val role: String? = null,
    val pinHash: String,
    val pinUpdatedAt: String? = null
)
