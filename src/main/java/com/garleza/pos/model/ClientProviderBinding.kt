/*
 * Serializable record binding one provider code and display name to a capability; priority
 * defaults to 100 and supported operations to an empty list.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
data class ClientProviderBinding(
    val capability: ProviderCapability,
    val providerCode: String,
    val displayName: String,
    val priority: Int = 100,
    val supportedOperations: List<ProviderOperation> = emptyList()
)
