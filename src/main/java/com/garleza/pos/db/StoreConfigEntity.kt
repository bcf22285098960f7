/*
 * Room entity storing one row per store in the stores table, keyed by storeId, with its
 * organization, names, location, operating-profile settings and per-channel provider codes.
 */
package com.garleza.pos.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant

/**
 * Only the ids and three name strings lack defaults, so the profile, locale and provider fields
 * start as null or false.
 */
@Entity(tableName = "stores")
data class StoreConfigEntity(
    @PrimaryKey val storeId: Long,
    val organizationId: Long,
    val storeName: String,
    val storeCode: String,
    val storeAlias: String,
    val city: String? = null,
    val region: String? = null,
    val operatingProfileConfigured: Boolean = false,
    val operatingProfileVersion: Long? = null,
    val countryCode: String? = null,
    val currencyCode: String? = null,
    val localeTag: String? = null,
    val timeZone: String? = null,
    val fiscalizationMode: String? = null,
    val customerAppProviderCode: String? = null,
    val customerAppPendingCancellationSupported: Boolean = false,
    val mobileMoneyProviderCode: String? = null,
    val cardPresentProviderCode: String? = null,
    val fiscalizationProviderCode: String? = null,
    val receiptDeliveryProviderCode: String? = null,
    val lastSyncedAt: Instant? = null
)
