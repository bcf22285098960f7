/*
 * Carries a close-of-day payload with its canonical string, SHA-256 digest, signature, signature
 * algorithm, and the signing key's id and Base64 public key.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates a serializer covering all eight properties, so CloseOfDayPayload
 * must itself be serializable.
 */
@Serializable
data class SignedCloseOfDayPack(
    val packId: String,
    val payload: CloseOfDayPayload,
    val canonicalPayload: String,
    val payloadSha256: String,
    val signatureAlgorithm: String,
    val signingKeyId: String,
    val signingPublicKeyBase64: String,
    val signatureBase64: String,
)
