/*
 * Holds the identifiers, store placement and configuration version of one activated terminal as an
 * immutable serializable value.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Only the three nullable fields have defaults, so they may be missing from input, while any other
 * absent field makes decoding fail.
 */
@Serializable
data class ActivatedTerminal(
    val terminalId: String,
    val terminalCode: String,
    val organizationId: Long,
    val storeId: Long,
    val laneCode: String,
    val displayName: String? = null,
    val configurationVersion: Long,
    val activatedAt: String,
    val attestationStatus: String? = null,
    val attestationSecurityLevel: String? = null
)
