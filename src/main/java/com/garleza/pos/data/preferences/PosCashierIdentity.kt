/*
 * Pairs a cashier name with an id that may be absent.
 */
package com.garleza.pos.data.preferences

data class PosCashierIdentity(
    val cashierId: Long? = null,
    val cashierName: String,
)
