package com.garleza.pos

import android.app.Application
import androidx.work.Configuration

/**
 * As a Configuration.Provider, the application lets WorkManager initialise on demand, so onCreate
 * can schedule sync before any content provider (androidx.startup) has run.
 */
class PosApplication : Application(), Configuration.Provider {
    /**
     * Built on first access (at the latest in onCreate) and reused afterwards.
     */
    val container by lazy { PosAppContainer(this) }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        container.syncScheduler.schedulePeriodic()
    }
}
