package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Request body for cancelling a pending tender; it carries only the reason.
 */
@Serializable
data class CancelTenderRequest(val reason: String)
