/*
 * Serializable count of close-of-day artifacts for one artifact type and fiscal status.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
data class CloseOfDayFiscalStatusSummary(
    val artifactType: String,
    val fiscalStatus: String,
    val artifactCount: Long
)
