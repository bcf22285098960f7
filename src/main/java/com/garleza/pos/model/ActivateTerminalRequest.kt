/*
 * Holds the data a terminal sends to activate itself; only the first five fields are required.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from incoming JSON and still decode.
 */
@Serializable
data class ActivateTerminalRequest(
    val activationCode: String,
    val publicKeyPem: String,
    val devicePlatform: String,
    val proofVersion: Int,
    val proofSignature: String,
    val hardwareFingerprint: String? = null,
    val appVersion: String? = null,
    val osVersion: String? = null,
    val capabilities: Map<String, Boolean> = emptyMap(),
    val attestationCertificateChain: List<String> = emptyList(),
)
