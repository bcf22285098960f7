/*
 * Queues the POS sync worker with WorkManager, either as a one-off run or as a repeating run. Each
 * kind uses a fixed unique name, so repeated calls do not stack duplicate work, and both wait for
 * a connected network.
 */
package com.garleza.pos.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class PosSyncScheduler(
    private val context: Context,
) {
    /**
     * Fetched on each access rather than stored in a field.
     */
    private val workManager: WorkManager
        get() = WorkManager.getInstance(context)

    fun scheduleImmediate() {
        // REPLACE cancels any queued or running immediate sync under this name and queues a fresh
        // one, so the latest call wins.
        workManager.enqueueUniqueWork(
            IMMEDIATE_SYNC_WORK,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<PosSyncWorker>()
                .setConstraints(networkConstraints())
                .build(),
        )
    }

    fun schedulePeriodic() {
        // KEEP leaves an existing periodic job untouched, so calling this on every start does not
        // restart its 15-minute cycle.
        workManager.enqueueUniquePeriodicWork(
            PERIODIC_SYNC_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<PosSyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(networkConstraints())
                .build(),
        )
    }

    private fun networkConstraints(): Constraints =
        Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    private companion object {
        const val IMMEDIATE_SYNC_WORK = "emali2-pos-immediate-sync"
        const val PERIODIC_SYNC_WORK = "emali2-pos-periodic-sync"
    }
}
