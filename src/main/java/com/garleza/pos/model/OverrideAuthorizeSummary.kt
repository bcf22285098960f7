/*
 * Serializable record of an override authorization outcome, with approval status and supervisor
 * details.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Only approved is required when decoding; other fields default to null, and
 * supervisorUserProfileId goes through FlexibleLongSerializer.
 */
@Serializable
data class OverrideAuthorizeSummary(
    val eventId: String? = null,
    val approved: Boolean,
    val supervisorSubject: String? = null,
    @Serializable(with = FlexibleLongSerializer::class)
    val supervisorUserProfileId: Long? = null,
    val supervisorUsername: String? = null,
    val supervisorName: String? = null,
    val actionType: String? = null,
    val reason: String? = null,
    val approvedAt: String? = null,
    val message: String? = null
)
