/*
 * Serializable terminal record: only terminalCode is required, absent fields decode as null, and
 * active defaults to true.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * The id goes through FlexibleLongSerializer, while the timestamps stay unparsed strings.
 */
@Serializable
data class BootstrapTerminalSummary(
    @Serializable(with = FlexibleLongSerializer::class)
    val id: Long? = null,
    val externalTerminalId: String? = null,
    val terminalCode: String,
    val checkoutLane: String? = null,
    val deviceId: String? = null,
    val deviceModel: String? = null,
    val acquirerTerminalId: String? = null,
    val status: String? = null,
    val active: Boolean = true,
    val lastHeartbeatAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
