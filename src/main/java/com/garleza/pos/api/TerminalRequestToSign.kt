/*
 * Describes the request a TerminalRequestProofProvider signs, including the raw body bytes.
 */
package com.garleza.pos.api

data class TerminalRequestToSign(
    val method: String,
    val path: String,
    val body: ByteArray,
    val idempotencyKey: String?,
)
