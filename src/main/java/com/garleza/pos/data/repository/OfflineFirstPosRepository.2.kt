package com.garleza.pos.data.repository

import androidx.room.withTransaction
import com.garleza.pos.api.PosApi
import com.garleza.pos.data.bootstrap.DemoStoreSeed
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.StoreConfigDao
import com.garleza.pos.db.StoreConfigEntity
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.model.ActivatedTerminal
import java.time.Instant
import kotlinx.coroutines.flow.Flow

class OfflineFirstPosRepository(
    private val database: PosDatabase,
    private val preferences: PosPreferencesStore,
    private val api: PosApi?,
    private val organizationId: Long?,
    private val storeDao: StoreConfigDao,
    internal val terminalDao: TerminalBindingDao,
) : PosRepository {
    override val stores: Flow<List<StoreConfigEntity>> = storeDao.observeStores()

    override suspend fun refreshBootstrap(force: Boolean) {
        // Without force, a non-empty store table skips the remote call entirely.
        if (!force && storeDao.countStores() > 0) return

        // Any exception from the fetch or persist counts as not refreshed instead of propagating,
        // so callers never see a network error.
        val refreshed = canUseRemoteApi() && runCatching {
            persistBootstrap(requireNotNull(api).getBootstrap(organizationId))
        }.isSuccess

        // Seed demo stores when nothing could be loaded remotely and the local table is empty.
        if (!refreshed && storeDao.countStores() == 0) {
            storeDao.upsertStores(DemoStoreSeed.stores)
        }
    }

    override suspend fun acceptTerminalEnrollment(
        terminal: ActivatedTerminal,
        deviceId: String?,
        deviceModel: String?,
    ): TerminalBindingEntity {
        if (storeDao.getStore(terminal.storeId) == null) {
            // A null api or a failed fetch or persist is swallowed here, so the placeholder branch
            // below supplies the store instead.
            runCatching {
                requireNotNull(api).getBootstrap(terminal.organizationId)
            }.onSuccess { persistBootstrap(it) }
        }
        // Re-read, since the bootstrap above may have inserted the store.
        var store = storeDao.getStore(terminal.storeId)
        if (store == null) {
            // Keep a placeholder store row so the terminal binding can still be saved.
            store = StoreConfigEntity(
                storeId = terminal.storeId,
                organizationId = terminal.organizationId,
                displayName = "Assigned store ${terminal.storeId}",
                storeCode = "STORE-${terminal.storeId}",
                currency = "",
                updatedAt = Instant.now(),
            ).also { storeDao.upsertStores(listOf(it)) }
        }

        val existingTerminal = terminalDao.getTerminalByCode(terminal.terminalCode)
        // Blank or whitespace-only device fields are stored as null. An unparseable activation
        // time falls back to now.
        val binding = TerminalBindingEntity(
            terminalId = localTerminalId(terminal.terminalId),
            serverTerminalId = terminal.terminalId,
            storeId = store.storeId,
            terminalCode = terminal.terminalCode,
            laneCode = terminal.laneCode,
            deviceId = deviceId?.trim()?.takeIf { it.isNotBlank() },
            deviceModel = deviceModel?.trim()?.takeIf { it.isNotBlank() },
            status = "ACTIVE",
            isPrimary = true,
            lastHeartbeatAt = Instant.now(),
            lastCatalogSyncAt = terminal.activatedAt.toInstantOrNull() ?: Instant.now(),
        )
        database.withTransaction {
            saveTerminalBinding(binding, existingTerminal)
        }
        // Returns the binding built here, not a row re-read after saving.
        return binding
    }

    override suspend fun setCashierIdentity(cashierName: String, cashierId: Long?) {
        // A blank name throws IllegalArgumentException before preferences are written.
        require(cashierName.isNotBlank()) { "Cashier name is required" }
        preferences.setCashierIdentity(cashierName, cashierId)
    }

    override suspend fun clearCashierIdentity() {
        preferences.clearCashierIdentity()
    }

}
