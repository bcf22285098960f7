/*
 * Holds one store's identity, location, operating profile and terminal list as a
 * kotlinx-serializable value.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Only storeName is required when decoding; absent fields fall back to null, a default profile or
 * an empty terminal list.
 */
@Serializable
data class BootstrapStoreSummary(
    @Serializable(with = FlexibleLongSerializer::class)
    val id: Long? = null,
    val storeName: String,
    val storeCode: String? = null,
    val storeAlias: String? = null,
    val city: String? = null,
    val region: String? = null,
    val operatingProfile: ClientOperatingProfile = ClientOperatingProfile(),
    val terminals: List<BootstrapTerminalSummary> = emptyList()
)
