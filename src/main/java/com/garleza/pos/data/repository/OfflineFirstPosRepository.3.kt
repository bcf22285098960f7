package com.garleza.pos.data.repository

import androidx.room.withTransaction
import com.garleza.pos.api.PosApi
import com.garleza.pos.data.preferences.PosPreferencesStore
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.LocalSyncState
import com.garleza.pos.db.PosDatabase
import com.garleza.pos.db.StoreConfigDao
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.CloseSessionRequest
import com.garleza.pos.model.OpenSessionRequest
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

// Cashier session flows read the active terminal binding, try the remote API and
// fall back to a local session saved in a database transaction and queued for sync.
class OfflineFirstPosRepository(
    private val database: PosDatabase,
    private val preferences: PosPreferencesStore,
    private val api: PosApi?,
    private val storeDao: StoreConfigDao,
    private val terminalDao: TerminalBindingDao,
    private val sessionDao: CashierSessionDao,
) : PosRepository {
    override suspend fun openSession(openingFloat: BigDecimal): CashierSessionEntity {
        val binding = terminalDao.getActiveBinding() ?: error("Bind the device to a store terminal first")
        val cashier = preferences.cashierIdentitySnapshot() ?: error("Sign in the cashier first")
        val store = storeDao.getStore(binding.storeId) ?: error("Store configuration is missing")
        val operatingCurrency = store.requireOperatingCurrency()
        // Returning an existing open session makes repeated opens harmless, so a terminal keeps at
        // most one open session. The binding, cashier and store checks above still run first.
        sessionDao.getOpenSessionForTerminal(binding.terminalId)?.let { return it }

        // This id goes into the idempotency key, the remote entity and the queued work, so all
        // three refer to the same session.
        val localSessionId = UUID.randomUUID().toString()
        val remoteTerminalId = binding.externalTerminalId

        // Without an external terminal id or an ACTIVE binding, the API is skipped and the session
        // is created locally.
        if (canUseRemoteApi() && remoteTerminalId != null && binding.status == "ACTIVE") {
            // Any failure, including a network error, is swallowed here and falls through to the
            // local path. Only success returns early.
            runCatching {
                requireNotNull(api).openSession(
                    body = OpenSessionRequest(
                        terminal = remoteTerminalId,
                        openingFloat = normalized(openingFloat),
                        currency = operatingCurrency,
                    ),
                    idempotencyKey = "android-shift-open:$localSessionId",
                )
            }.onSuccess { response ->
                val remoteSession = response.toEntity(
                    terminalId = binding.terminalId,
                    fallbackStoreId = binding.storeId,
                    fallbackCashierId = cashier.cashierId,
                    fallbackCashierName = cashier.cashierName,
                    localSessionId = localSessionId,
                )
                sessionDao.upsertSession(remoteSession)
                return remoteSession
            }
        }

        val localSession = CashierSessionEntity(
            localSessionId = localSessionId,
            storeId = binding.storeId,
            terminalId = binding.terminalId,
            cashierId = cashier.cashierId,
            cashierName = cashier.cashierName,
            status = "OPEN",
            currency = operatingCurrency,
            openingFloat = normalized(openingFloat),
            expectedCash = normalized(openingFloat),
            openedAt = Instant.now(),
            publicSessionCode = "SHIFT-${System.currentTimeMillis()}",
            syncState = LocalSyncState.SYNC_PENDING,
        )
        // Saving the session row and its sync work in one transaction keeps either from existing
        // without the other.
        database.withTransaction {
            sessionDao.upsertSession(localSession)
            enqueueWork(SyncEntityTypes.SESSION_OPEN, localSession.localSessionId) {
                putString("localSessionId", localSession.localSessionId)
                putString("terminal", binding.externalTerminalId)
                putDouble("openingFloat", localSession.openingFloat.toDouble())
                putString("currency", operatingCurrency)
            }
        }
        // Sync is scheduled after the commit, so the worker sees the queued entry.
        scheduleImmediateSync()
        return localSession
    }

    override suspend fun closeSession(closingCash: BigDecimal): CashierSessionEntity {
        val binding = terminalDao.getActiveBinding() ?: error("No active terminal binding")
        val openSession = sessionDao.getOpenSessionForTerminal(binding.terminalId) ?: error("There is no open cashier session for this terminal")
        // Variance is counted cash minus expected cash. For example, 95.00 counted against 100.00
        // expected gives -5.00.
        val projectedVariance = normalized(normalized(closingCash) - openSession.expectedCash)
        // This is built up front but saved only if the remote close is skipped or fails.
        val closedLocalSession = openSession.copy(
            status = "CLOSED",
            closingCash = normalized(closingCash),
            variance = projectedVariance,
            closedAt = Instant.now(),
            syncState = LocalSyncState.SYNC_PENDING,
        )
        val remoteRef = openSession.remoteSessionRef

        // A session opened offline has no remote reference yet, so its close is always queued
        // locally.
        if (remoteRef != null && canUseRemoteApi()) {
            runCatching {
                // Keying on localSessionId gives every close attempt for this session the same
                // idempotency key.
                requireNotNull(api).closeSession(
                    sessionRef = remoteRef,
                    body = CloseSessionRequest(closingCash = normalized(closingCash)),
                    idempotencyKey = "android-shift-close:${openSession.localSessionId}",
                )
            }.onSuccess { response ->
                val remoteClosedSession = response.toEntity(
                    terminalId = binding.terminalId,
                    fallbackStoreId = binding.storeId,
                    fallbackCashierId = openSession.cashierId,
                    fallbackCashierName = openSession.cashierName,
                    localSessionId = openSession.localSessionId,
                )
                sessionDao.upsertSession(remoteClosedSession)
                return remoteClosedSession
            }
        }

        database.withTransaction {
            sessionDao.upsertSession(closedLocalSession)
            enqueueWork(SyncEntityTypes.SESSION_CLOSE, closedLocalSession.localSessionId) {
                putString("localSessionId", closedLocalSession.localSessionId)
                putDouble("closingCash", closedLocalSession.closingCash.toDouble())
            }
        }
        scheduleImmediateSync()
        return closedLocalSession
    }

}
