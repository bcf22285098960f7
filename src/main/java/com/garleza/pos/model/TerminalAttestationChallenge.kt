/*
 * Derives a 32-byte attestation challenge from an activation code, normalizing it first so
 * differently formatted codes give the same digest.
 */
package com.garleza.pos.model

import java.nio.ByteBuffer
import java.security.MessageDigest

object TerminalAttestationChallenge {
    const val VERSION = 1
    private val MAGIC = "EMALI2-POS-ANDROID-KEY-ATTESTATION".toByteArray(Charsets.UTF_8)

    // SHA-256 over magic, version, code length and the normalized code.
    fun derive(activationCode: String): ByteArray {
        val normalizedCode =
            TerminalActivationProof.normalizeActivationCode(activationCode)
                .toByteArray(Charsets.US_ASCII)
        // The 8 bytes hold two big-endian ints; the code is ASCII, so its byte size is 12.
        val payload = ByteBuffer
            .allocate(MAGIC.size + 8 + normalizedCode.size)
            .put(MAGIC)
            .putInt(VERSION)
            .putInt(normalizedCode.size)
            .put(normalizedCode)
            .array()
        return MessageDigest.getInstance("SHA-256").digest(payload)
    }
}
