/*
 * Holds the identifiers of one supervisor no-sale operation; the supervisor name may be null.
 */
package com.garleza.pos.data.repository

data class SupervisorNoSaleResult(
    val operationId: String,
    val movementId: String,
    val localSessionId: String,
    val storeId: Long,
    val terminalId: Long,
    val supervisorName: String? = null
)
