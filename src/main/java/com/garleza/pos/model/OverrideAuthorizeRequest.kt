/*
 * Holds a supervisor override authorization request as a kotlinx-serializable data class.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Decoding fails unless storeId, supervisorQuery, pin and actionType are present; omitted nullable
 * fields become null, and organizationId is read with FlexibleLongSerializer.
 */
@Serializable
data class OverrideAuthorizeRequest(
    @Serializable(with = FlexibleLongSerializer::class) val organizationId: Long? = null,
    val storeId: Long,
    val terminalId: String? = null,
    val sessionId: String? = null,
    val saleId: String? = null,
    val supervisorQuery: String,
    val pin: String,
    val actionType: String,
    val reason: String? = null,
    val basketSnapshot: String? = null
)
