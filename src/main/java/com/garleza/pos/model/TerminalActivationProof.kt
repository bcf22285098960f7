/*
 * Builds a deterministic byte encoding of a terminal activation request, so equal inputs always
 * yield equal bytes. canonicalPayload validates its arguments, normalizes the activation code
 * through normalizeActivationCode, and writes each text field with the private length-prefixed
 * helper. TerminalAttestationChallenge reuses the same code normalization.
 */
package com.garleza.pos.model

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.Locale

object TerminalActivationProof {
    const val VERSION = 1
    private const val MAGIC = "EMALI2-POS-TERMINAL-ACTIVATION-PROOF"

    private val activationCodePattern =
        Regex("[23456789ABCDEFGHJKLMNPQRSTUVWXYZ]{12}")
    private val capabilityNamePattern =
        Regex("[A-Za-z0-9_.-]{1,80}")

    fun normalizeActivationCode(value: String): String {
        // Trims, uppercases and strips dashes and spaces before matching, so " abcd-efgh-jk23 "
        // becomes "ABCDEFGHJK23"; anything else throws IllegalArgumentException.
        val normalized = value.trim()
            .uppercase()
            .replace("-", "")
            .replace(" ", "")
        require(activationCodePattern.matches(normalized)) {
            "Activation code has an invalid format"
        }
        return normalized
    }

    // Layout: magic, version, length-prefixed text fields, then capabilities sorted by name.
    fun canonicalPayload(
        proofVersion: Int = VERSION,
        activationCode: String,
        publicKeyThumbprint: String,
        devicePlatform: String,
        hardwareFingerprint: String?,
        appVersion: String?,
        osVersion: String?,
        capabilities: Map<String, Boolean>
    ): ByteArray {
        // These checks run before any bytes are written, so bad input throws instead of producing
        // a partial payload; the activation code is checked later, by normalizeActivationCode.
        require(proofVersion == VERSION) { "Unsupported terminal activation proof version" }
        require(publicKeyThumbprint.isNotBlank()) { "Public key thumbprint is required" }
        require(capabilities.size <= 128) { "Too many terminal capabilities" }
        capabilities.keys.forEach { name ->
            require(capabilityNamePattern.matches(name)) {
                "Terminal capability name is invalid"
            }
        }

        val output = ByteArrayOutputStream()
        DataOutputStream(output).use { data ->
            data.write(MAGIC.toByteArray(Charsets.UTF_8))
            data.writeInt(proofVersion)
            data.writeLengthPrefixed(normalizeActivationCode(activationCode))
            data.writeLengthPrefixed(publicKeyThumbprint)
            // The platform is trimmed and uppercased, while the thumbprint is written as given.
            data.writeLengthPrefixed(devicePlatform.trim().uppercase())
            // Null optional fields become empty strings, so null and blank values encode
            // identically.
            data.writeLengthPrefixed(hardwareFingerprint?.trim().orEmpty())
            data.writeLengthPrefixed(appVersion?.trim().orEmpty())
            data.writeLengthPrefixed(osVersion?.trim().orEmpty())
            // toSortedMap orders keys by natural String order, making the bytes independent of the
            // caller's map iteration order; the count comes first, then each name with a one-byte
            // boolean.
            data.writeInt(capabilities.toSortedMap().size)
            capabilities.toSortedMap().forEach { (name, enabled) ->
                data.writeLengthPrefixed(name)
                data.writeBoolean(enabled)
            }
        }
        return output.toByteArray()
    }

    // Writes the UTF-8 byte count followed by the bytes.
    private fun DataOutputStream.writeLengthPrefixed(value: String) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        writeInt(bytes.size)
        write(bytes)
    }
}
