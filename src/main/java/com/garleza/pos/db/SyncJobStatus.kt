/*
 * Names the five states a sync job can be in.
 */
package com.garleza.pos.db

enum class SyncJobStatus {
    PENDING, RUNNING, FAILED, BLOCKED, COMPLETED
}
