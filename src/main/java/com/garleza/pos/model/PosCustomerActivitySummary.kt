/*
 * Serializable pairing of a customer summary with its recent activity entries, which default to an
 * empty list when absent.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
data class PosCustomerActivitySummary(
    val customer: PosCustomerSummary,
    val recentActivity: List<PosCustomerActivityEntrySummary> = emptyList()
)
