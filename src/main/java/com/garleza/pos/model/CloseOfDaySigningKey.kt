/*
 * Serializable record of three strings: an algorithm name, a key id and a Base64 public key.
 */
package com.garleza.pos.model

import kotlinx.serialization.Serializable

@Serializable
data class CloseOfDaySigningKey(
    val signatureAlgorithm: String,
    val signingKeyId: String,
    val signingPublicKeyBase64: String,
)
