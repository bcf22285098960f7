package com.garleza.pos.data.repository

import androidx.room.withTransaction
import com.garleza.pos.db.CatalogDao
import com.garleza.pos.db.EngagementPolicyDao
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.StoreConfigDao
import com.garleza.pos.db.StoreConfigEntity
import com.garleza.pos.db.SupervisorProfileEntity
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.BootstrapSummary
import com.garleza.pos.model.CatalogBootstrapSummary
import com.garleza.pos.model.ProviderCapability
import com.garleza.pos.model.ProviderOperation
import com.garleza.pos.terminal.recognizesActiveBinding
import java.time.Instant

class OfflineFirstPosRepository(
    private val storeDao: StoreConfigDao,
    private val engagementPolicyDao: EngagementPolicyDao,
    private val terminalDao: TerminalBindingDao,
    private val catalogDao: CatalogDao,
    private val database: PosDatabase,
    private val organizationId: Long?
) : PosRepository {

    private suspend fun persistBootstrap(bootstrap: BootstrapSummary) {
        // A missing or unparsable timestamp falls back to the current time, and every store row
        // gets the same value.
        val generatedAt = bootstrap.generatedAt.toInstantOrNull() ?: Instant.now()
        database.withTransaction {
            // Read the active binding before any rows change, so it can be checked against the
            // refreshed bootstrap afterwards.
            val activeBindingBeforeRefresh = terminalDao.getActiveBinding()
            // All stores are cleared and then rewritten inside one transaction, so stores missing
            // from the bootstrap disappear, and a failure at any step rolls everything back.
            storeDao.deleteAllStores()
            storeDao.upsertStores(
                bootstrap.stores.mapNotNull { store ->
                    val storeId = store.id ?: return@mapNotNull null
                    val profile = store.operatingProfile
                    StoreConfigEntity(
                        storeId,
                        bootstrap.organizationId ?: organizationId ?: 0L,
                        store.storeName,
                        store.storeCode ?: "STORE-$storeId",
                        store.storeAlias ?: "",
                        store.city,
                        store.region,
                        profile.configured,
                        profile.version,
                        profile.countryCode,
                        profile.currencyCode,
                        profile.localeTag,
                        profile.timeZone,
                        profile.fiscalizationMode?.name,
                        profile.preferredProviderCode(ProviderCapability.CUSTOMER_APP_PAYMENT),
                        profile.preferredProvider(ProviderCapability.CUSTOMER_APP_PAYMENT)
                            ?.supportedOperations
                            ?.contains(ProviderOperation.CANCEL_PENDING_PAYMENT) == true,
                        profile.preferredProviderCode(ProviderCapability.MOBILE_MONEY),
                        profile.preferredProviderCode(ProviderCapability.CARD_PRESENT),
                        profile.preferredProviderCode(ProviderCapability.FISCALIZATION),
                        profile.preferredProviderCode(ProviderCapability.RECEIPT_DELIVERY),
                        generatedAt
                    )
                }
            )
            bootstrap.stores.forEach { store ->
                persistBootstrapTerminals(store)
            }
            // Drop the previous binding when the refreshed bootstrap no longer knows it.
            if (activeBindingBeforeRefresh != null &&
                !bootstrap.recognizesActiveBinding(activeBindingBeforeRefresh)
            ) {
                terminalDao.deactivateAll()
            }
        }
    }

    private suspend fun persistCatalogBootstrap(storeId: Long, bootstrap: CatalogBootstrapSummary) {
        database.withTransaction {
            // Barcodes, items and supervisors for this store are wiped and rebuilt, so anything
            // dropped from the bootstrap is removed.
            catalogDao.deleteBarcodesForStore(storeId)
            catalogDao.deleteCatalogForStore(storeId)
            catalogDao.deleteSupervisorsForStore(storeId)
            // The policy row is not deleted above, so a bootstrap without a policy leaves the
            // earlier one in place.
            bootstrap.engagementPolicy?.let { policy ->
                engagementPolicyDao.upsertPolicy(policy.toEntity(storeId, bootstrap.rewards, bootstrap.promotions))
            }
            persistCatalogMatches(storeId, bootstrap.items)
            catalogDao.upsertSupervisorProfiles(
                bootstrap.supervisors.mapNotNull { supervisor ->
                    val userProfileId = supervisor.userProfileId ?: return@mapNotNull null
                    SupervisorProfileEntity(
                        id = "$storeId:$userProfileId",
                        storeId = storeId,
                        userProfileId = userProfileId,
                        username = supervisor.username,
                        displayName = supervisor.displayName,
                        role = supervisor.role,
                        pinHash = supervisor.pinHash,
                        pinUpdatedAt = supervisor.pinUpdatedAt.toInstantOrNull()
                    )
                }
            )
        }
    }
}
