package com.garleza.pos.data.repository

import com.garleza.pos.data.preferences.PosCashierIdentity
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.EngagementPolicyDao
import com.garleza.pos.db.SaleAggregate
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType
import com.garleza.pos.db.SyncJobDao
import com.garleza.pos.db.SyncJobEntity
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.model.PosTenderType
import java.math.BigDecimal
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull

class OfflineFirstPosRepository(
    private val engagementPolicyDao: EngagementPolicyDao,
    private val terminalDao: TerminalBindingDao,
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao,
    private val syncJobDao: SyncJobDao,
) : PosRepository {

    // When the terminal code is already bound to another terminal id, sessions and sales are moved
    // to the new id and the old binding is removed before the new one is stored.
    private suspend fun upsertTerminalBinding(binding: TerminalBindingEntity, existingByCode: TerminalBindingEntity?) {
        if (existingByCode != null && existingByCode.terminalId != binding.terminalId) {
            // Sessions and sales move to the new id before the old binding is deleted.
            sessionDao.reassignTerminalId(existingByCode.terminalId, binding.terminalId)
            saleDao.reassignTerminalId(existingByCode.terminalId, binding.terminalId)
            terminalDao.deleteTerminalByCode(existingByCode.terminalCode)
        }
        terminalDao.upsertTerminal(binding)
    }

    /**
     * Returns only the first emitted identity, or null if the flow completes without emitting.
     */
    private suspend fun PosPreferencesStore.cashierIdentitySnapshot(): PosCashierIdentity? =
        cashierIdentity.distinctUntilChanged().firstOrNull()

    private suspend fun enqueueSyncJob(entityType: SyncEntityType, entityLocalId: String, actionType: SyncActionType, payloadJson: String) {
        syncJobDao.upsertJob(
            SyncJobEntity(
                entityType = entityType,
                entityLocalId = entityLocalId,
                actionType = actionType,
                payloadJson = payloadJson,
            ),
        )
    }

    private suspend fun validateTenderAgainstPolicy(
        storeId: Long,
        aggregate: SaleAggregate,
        tenderType: PosTenderType,
        amount: BigDecimal,
        outstanding: BigDecimal,
    ) {
        // A store with no policy row gets no tender restrictions at all.
        val policy = engagementPolicyDao.getPolicy(storeId) ?: return
        // FAILED and VOIDED tenders are ignored, so they never count toward the split,
        // maximum-count or combination rules below.
        val activeTenders = aggregate.tenders.filter { it.tenderStatus != "FAILED" && it.tenderStatus != "VOIDED" }
        // With split tender off, only the first active tender is allowed.
        if (!policy.splitTenderEnabled && activeTenders.isNotEmpty()) throw IllegalArgumentException("Split tender is disabled for this store.")
        // A null maximum means unlimited. The check runs before the new tender is added, so with a
        // maximum of 2 and 2 active tenders, a third is rejected.
        if ((policy.maxTendersPerSale ?: Int.MAX_VALUE) <= activeTenders.size) throw IllegalArgumentException("This sale already reached the maximum allowed tenders.")
        when (tenderType) {
            PosTenderType.CASH -> if (!policy.allowCash) throw IllegalArgumentException("Cash payments are disabled for this store.")
            PosTenderType.CARD_PRESENT -> if (!policy.allowCard) throw IllegalArgumentException("Card payments are disabled for this store.")
            PosTenderType.WALLET, PosTenderType.MOBILE_MONEY, PosTenderType.QR, PosTenderType.OTHER -> {
                if (!policy.allowMobileWallet) throw IllegalArgumentException("Wallet and mobile-money tenders are disabled for this store.")
            }
            PosTenderType.LOYALTY_POINTS -> {
                validateLoyaltyTender(policy, aggregate, activeTenders, amount, outstanding)
            }
            else -> Unit
        }
        // Stored tenders carry their type as a string, so these literals must match the
        // PosTenderType names. OTHER is gated by allowMobileWallet above but is not part of this
        // wallet family.
        val hasWalletFamily = activeTenders.any { it.tenderType == "WALLET" || it.tenderType == "MOBILE_MONEY" || it.tenderType == "QR" }
        val addingWalletFamily = tenderType == PosTenderType.WALLET || tenderType == PosTenderType.MOBILE_MONEY || tenderType == PosTenderType.QR
        val hasLoyalty = activeTenders.any { it.tenderType == "LOYALTY_POINTS" }
        // This throws IllegalStateException through error(), unlike the IllegalArgumentException
        // raised by the checks above.
        if (!policy.allowWalletAndLoyaltySameBasket && ((hasWalletFamily && tenderType == PosTenderType.LOYALTY_POINTS) || (hasLoyalty && addingWalletFamily))) {
            error("Wallet and loyalty redemption cannot be combined in the same basket.")
        }
        val hasCash = activeTenders.any { it.tenderType == "CASH" }
        val hasCard = activeTenders.any { it.tenderType == "CARD_PRESENT" }
        if (!policy.allowCardAndCashSameBasket && ((hasCash && tenderType == PosTenderType.CARD_PRESENT) || (hasCard && tenderType == PosTenderType.CASH))) {
            error("Cash and card cannot be combined in the same basket.")
        }
    }

}
