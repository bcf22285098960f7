/*
 * Pairs a scanned barcode with its catalog matches for serialization.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Omitted matches decode as an empty list.
 */
@Serializable
data class CatalogLookupSummary(
    val barcode: String,
    val matches: List<CatalogItemSummary> = emptyList(),
)
