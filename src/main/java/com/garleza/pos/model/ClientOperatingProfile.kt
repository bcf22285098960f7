/*
 * Holds a client's serializable operating settings; every field has a default, so absent keys
 * decode to an unconfigured profile with no providers.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * The version field is decoded through FlexibleLongSerializer rather than the built-in Long
 * serializer.
 */
@Serializable
data class ClientOperatingProfile(
    val configured: Boolean = false,
    @Serializable(with = FlexibleLongSerializer::class) val version: Long? = null,
    val countryCode: String? = null,
    val currencyCode: String? = null,
    val localeTag: String? = null,
    val timeZone: String? = null,
    val fiscalizationMode: FiscalizationMode? = null,
    val providers: List<ClientProviderBinding> = emptyList(),
    val updatedAt: String? = null,
)
