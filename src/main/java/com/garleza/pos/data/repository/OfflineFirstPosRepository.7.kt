package com.garleza.pos.data.repository

import com.garleza.pos.api.PosApi
import com.garleza.pos.db.CashierSessionDao
import com.garleza.pos.db.OverrideEventDao
import com.garleza.pos.db.OverrideEventEntity
import com.garleza.pos.db.SaleDao
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.OverrideAuthorizeRequest
import com.garleza.pos.model.PosCustomerActivitySummary
import java.util.UUID

class OfflineFirstPosRepository(
    private val api: PosApi?,
    private val organizationId: Long?,
    private val terminalDao: TerminalBindingDao,
    private val sessionDao: CashierSessionDao,
    private val saleDao: SaleDao,
    private val overrideEventDao: OverrideEventDao,
) : PosRepository {
    // Returns null when offline or when the remote lookup fails.
    override suspend fun getCustomerActivity(customerId: Long): PosCustomerActivitySummary? {
        if (!canUseRemoteApi()) return null
        // Any exception from the remote call yields null, the same as being offline.
        return runCatching { requireNotNull(api).getCustomerActivity(customerId) }.getOrNull()
    }

    override suspend fun authorizeSupervisorOverride(
        supervisorQuery: String,
        pin: String,
        actionType: String,
        reason: String?,
        basketSnapshot: String?,
        saleLocalId: String?,
    ): SupervisorOverrideResult {
        val terminal = terminalDao.getActiveBinding() ?: error("No active terminal binding")
        // An open session is optional; without one, sessionExternalId is sent as null.
        val session = sessionDao.getOpenSessionForTerminal(terminal.terminalId)
        // The trimmed credential is both sent and stored in the event; the PIN is sent but never
        // stored.
        val credential = supervisorQuery.trim()
        val trimmedPin = pin.trim()
        require(credential.isNotBlank()) { "Supervisor username or badge is required" }
        require(trimmedPin.isNotBlank()) { "Supervisor PIN is required" }
        // Blank input is rejected before the online check, so input errors show up even when
        // offline.
        check(canUseRemoteApi() && terminal.externalTerminalId != null) {
            "Supervisor approval requires an online connection to the POS service."
        }
        val remoteApi = requireNotNull(api)
        // A missing or unknown sale leaves saleExternalId null instead of failing the request.
        val sale = saleLocalId?.let { saleDao.getSaleAggregate(it)?.sale }
        // The key is random per call, so calling this again sends a separate request rather than a
        // retry the server could match.
        val response = remoteApi.authorizeOverride(
            OverrideAuthorizeRequest(
                organizationId = organizationId,
                storeId = terminal.storeId,
                terminalExternalId = terminal.externalTerminalId,
                sessionExternalId = session?.remoteSessionRef,
                saleExternalId = sale?.remoteSaleId,
                supervisorCredential = credential,
                supervisorPin = trimmedPin,
                actionType = actionType,
                reason = reason,
                details = basketSnapshot,
            ),
            idempotencyKey = "supervisor-override-${UUID.randomUUID()}",
        )
        // The attempt is recorded locally whether or not it was approved.
        overrideEventDao.upsertOverride(
            OverrideEventEntity(
                storeId = terminal.storeId,
                terminalId = terminal.terminalId,
                cashierSessionId = null,
                saleLocalId = saleLocalId,
                supervisorProfileId = response.supervisorUserProfileId,
                supervisorUsername = response.supervisorUsername,
                supervisorName = response.supervisorName,
                supervisorCredential = credential,
                actionType = actionType,
                approved = response.approved,
                reason = reason,
                basketSnapshot = basketSnapshot,
            ),
        )
        // The event above is saved before this throws, so a denied attempt stays recorded even
        // though the caller gets an IllegalStateException carrying the server's message.
        if (!response.approved) error(response.message ?: "Supervisor approval was not granted.")
        return SupervisorOverrideResult(
            approved = true,
            message = response.message ?: "Supervisor override approved.",
            supervisorName = response.supervisorName,
        )
    }
}
