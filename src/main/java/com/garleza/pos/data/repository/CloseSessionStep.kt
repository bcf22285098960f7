/*
 * Saves a closed cashier session and queues a sync job with its closing cash.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.SyncActionType
import com.garleza.pos.db.SyncEntityType

internal suspend fun OfflineFirstPosRepository.closeSessionStep(closedLocalSession: CashierSessionEntity) {
    sessionDao.upsertSession(closedLocalSession)
    // Saving first means the queued job refers to a session row already stored.
    enqueueSyncJob(
        entityType = SyncEntityType.SESSION,
        entityId = closedLocalSession.localSessionId,
        actionType = SyncActionType.CLOSE_SESSION,
        payloadJson = """{"closingCash":"${closedLocalSession.closingCash?.toPlainString()}"}""",
    )
}
