/*
 * Lists the states a cash drawer action row can hold; new rows start as REQUESTED.
 */
package com.garleza.pos.db

enum class CashDrawerActionStatus {
    REQUESTED,
    DEVICE_CONFIRMED,
    SENT_UNCONFIRMED,
    FAILED
}
