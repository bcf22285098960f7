/*
 * Serializable status report from a terminal, where every field is optional and metadata holds
 * arbitrary JSON values.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Defaults let decoding accept JSON missing any key, and default kotlinx encoding omits fields
 * left at their defaults.
 */
@Serializable
data class TerminalHeartbeatRequest(
    val appVersion: String? = null,
    val osVersion: String? = null,
    val batteryPercent: Int? = null,
    val networkType: String? = null,
    val printerReady: Boolean? = null,
    val scannerReady: Boolean? = null,
    val metadata: Map<String, JsonElement> = emptyMap(),
)
