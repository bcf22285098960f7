package com.garleza.pos

import android.app.Application

class PosApplication : Application() {
    /**
     * Built on first access (at the latest in onCreate) and reused afterwards.
     */
    val container by lazy { PosAppContainer(this) }

    override fun onCreate() {
        super.onCreate()
        container.syncScheduler.schedulePeriodic()
    }
}
