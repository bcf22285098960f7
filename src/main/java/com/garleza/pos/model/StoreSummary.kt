/*
 * Holds a serializable summary of a store, with optional id, organization id, code, alias, city
 * and region, and a required name.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * The name has no default, so kotlinx.serialization rejects input without it, while any other
 * missing field decodes as null.
 */
@Serializable
data class StoreSummary(
    @Serializable(with = FlexibleLongSerializer::class)
    val id: Long? = null,
    @Serializable(with = FlexibleLongSerializer::class)
    val organizationId: Long? = null,
    val name: String,
    @Serializable(with = FlexibleStringSerializer::class)
    val storeCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val storeAlias: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val city: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val region: String? = null
)
