/*
 * Holds one offline-sync conflict as a serializable value, tying the terminal, batch and client
 * mutation to an outcome code, status, occurrence count and optional resolution details.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * The resolution fields default to null, so decoding accepts input that omits them; timestamps
 * stay plain strings and are never parsed here.
 */
@Serializable
data class OfflineSyncConflictSummary(
    val id: String,
    val organizationId: Long,
    val storeId: Long,
    val terminalId: String,
    val batchId: String,
    val clientMutationId: String,
    val operation: OfflineSyncOperation,
    val outcomeCode: String,
    val status: OfflineSyncConflictStatus,
    val occurrenceCount: Int,
    val resolution: OfflineSyncConflictResolution? = null,
    val resolutionNote: String? = null,
    val resolvedBySubject: String? = null,
    val createdAt: String,
    val lastSeenAt: String,
    val resolvedAt: String? = null
)
