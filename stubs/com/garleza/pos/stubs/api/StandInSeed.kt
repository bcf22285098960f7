// Stand-in for the POS back-end API (not part of the app; see PosBackendStandIn): the seed data it
// starts from. The bundled seed is src/test/resources/stubs/pos-backend-seed.json; a run may pass
// its own file or JSON text in the same shape.
package com.garleza.pos.stubs.api

import com.garleza.pos.model.CatalogEngagementPolicySummary
import com.garleza.pos.model.CatalogItemSummary
import com.garleza.pos.model.ClientOperatingProfile
import com.garleza.pos.model.PosCustomerSummary
import com.garleza.pos.model.PosPromotionSummary
import com.garleza.pos.model.PosRewardSummary
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** One organisation with its stores, catalog, supervisors, customers and pre-issued activation codes. */
@Serializable
data class StandInSeed(
    val organization: SeedOrganization,
    val stores: List<SeedStore>,
    val engagementPolicy: CatalogEngagementPolicySummary? = null,
    val rewards: List<PosRewardSummary> = emptyList(),
    val promotions: List<PosPromotionSummary> = emptyList(),
    val customers: List<PosCustomerSummary> = emptyList(),
    val activationCodes: List<SeedActivationCode> = emptyList(),
) {
    companion object {
        private const val BUNDLED = "/stubs/pos-backend-seed.json"
        private val json = Json { ignoreUnknownKeys = true }

        fun fromJson(text: String): StandInSeed = json.decodeFromString(serializer(), text)

        fun load(path: Path): StandInSeed = fromJson(Files.readString(path))

        /** The seed on the test class path. */
        fun bundled(): StandInSeed = fromJson(
            checkNotNull(StandInSeed::class.java.getResource(BUNDLED)) { "Missing $BUNDLED on the class path" }
                .readText(),
        )
    }
}

@Serializable
data class SeedOrganization(
    val id: Long,
    val name: String,
    val shortCode: String? = null,
    val acquirerName: String? = null,
    val acquirerStatus: String? = null,
    val externalMerchantId: String? = null,
)

@Serializable
data class SeedStore(
    val id: Long,
    val storeName: String,
    val storeCode: String,
    val storeAlias: String? = null,
    val city: String? = null,
    val region: String? = null,
    val operatingProfile: ClientOperatingProfile = ClientOperatingProfile(),
    val items: List<CatalogItemSummary> = emptyList(),
    val supervisors: List<SeedSupervisor> = emptyList(),
)

/** The PIN is given in clear here; the stand-in keeps and publishes only its hash. */
@Serializable
data class SeedSupervisor(
    val userProfileId: Long,
    val username: String,
    val displayName: String? = null,
    val role: String? = null,
    val pin: String,
)

@Serializable
data class SeedActivationCode(val code: String, val storeId: Long, val laneCode: String)
