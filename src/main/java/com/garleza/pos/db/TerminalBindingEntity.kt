package com.garleza.pos.db

import java.time.Instant

data class TerminalBindingEntity(
    val terminalId: Long,
    val externalTerminalId: String? = null,
    val storeId: Long,
    val terminalCode: String,
    val checkoutLane: String? = null,
    val deviceId: String? = null,
    val deviceModel: String? = null,
    val acquirerTerminalId: String? = null,
    val status: String,
    val isActive: Boolean = true,
    val lastHeartbeatAt: Instant? = null,
    val boundAt: Instant? = null,
)
