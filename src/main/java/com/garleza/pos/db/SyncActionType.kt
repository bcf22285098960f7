/*
 * Names four sync action kinds: upsert, close session, collect and refund.
 */
package com.garleza.pos.db

enum class SyncActionType {
    UPSERT,
    CLOSE_SESSION,
    COLLECT,
    REFUND,
}
