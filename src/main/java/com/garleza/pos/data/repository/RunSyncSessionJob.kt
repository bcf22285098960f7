/*
 * Saves a resolved cashier session, then deletes the sync job that carried it.
 */
package com.garleza.pos.data.repository

import com.garleza.pos.db.CashierSessionEntity
import com.garleza.pos.db.SyncJobEntity

internal suspend fun OfflineFirstPosRepository.runSyncSessionJob(
    resolvedSession: CashierSessionEntity,
    job: SyncJobEntity
) {
    sessionDao.upsertSession(resolvedSession)
    // Runs after the upsert, so a failed save leaves the job stored.
    syncJobDao.deleteJob(job.jobId)
}
