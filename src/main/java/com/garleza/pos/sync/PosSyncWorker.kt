/*
 * Runs one background sync pass for the POS and turns its outcome into a WorkManager result that
 * either ends the work or asks for a retry.
 */
package com.garleza.pos.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.garleza.pos.PosApplication
import com.garleza.pos.api.ApiException

class PosSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val container = (applicationContext as PosApplication).container
        val repository = container.posRepository
        // The three steps run in order, and the first one that throws skips the rest.
        return runCatching {
            repository.refreshBootstrap(force = true)
            repository.syncPendingJobs()
            repository.refreshPendingElectronicSales()
            // Heartbeat failures do not affect the sync outcome.
            runCatching { container.terminalEnrollmentManager.publishHeartbeat() }
        }.fold(
            onSuccess = { Result.success() },
            onFailure = { throwable ->
                val statusCode = (throwable as? ApiException)?.statusCode
                when {
                    // Any non-API error, such as a network exception, is treated as transient.
                    statusCode == null -> Result.retry()
                    // Client errors such as 404 stop the work for good, while 429 and server
                    // errors like 503 are retried.
                    statusCode in 400..499 && statusCode != 429 -> Result.failure()
                    else -> Result.retry()
                }
            },
        )
    }
}
