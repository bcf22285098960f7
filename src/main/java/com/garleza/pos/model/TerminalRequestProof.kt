/*
 * Builds a canonical, unambiguous byte encoding of a terminal request's identifying fields. A
 * caller first hashes the body with bodyDigestBase64Url, then passes that digest to
 * canonicalPayload with the terminal id, method, path, timestamp, nonce and optional idempotency
 * key. canonicalPayload trims and checks each field, with require throwing
 * IllegalArgumentException on bad input, then writes a constant marker, the version and the fields
 * in a fixed order.
 */
package com.garleza.pos.model

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.Locale
import java.util.UUID

object TerminalRequestProof {
    const val VERSION: Int = 1

    /**
     * SHA-256 yields 32 bytes, which unpadded Base64url renders as exactly 43 characters, the
     * length canonicalPayload requires of contentSha256.
     */
    fun bodyDigestBase64Url(body: ByteArray): String = Base64.getUrlEncoder()
        .withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(body))

    fun canonicalPayload(
        proofVersion: Int = VERSION,
        terminalId: String,
        method: String,
        path: String,
        timestampEpochSeconds: Long,
        nonce: String,
        contentSha256: String,
        idempotencyKey: String?,
    ): ByteArray {
        require(proofVersion == VERSION) { "Unsupported terminal request proof version" }
        // fromString rejects malformed ids, and toString re-renders the id in lowercase, so
        // differently cased spellings of one id encode identically.
        val normalizedTerminalId = UUID.fromString(terminalId.trim()).toString()
        val normalizedMethod = method.trim().uppercase(Locale.ROOT)
        require(METHOD_PATTERN.matches(normalizedMethod)) { "HTTP method is invalid" }
        val normalizedPath = path.trim()
        require(normalizedPath.startsWith("/") && normalizedPath.length <= 2048) {
            "Request path is invalid"
        }
        require('?' !in normalizedPath && '#' !in normalizedPath) {
            "Request proof path must not contain a query or fragment"
        }
        require(timestampEpochSeconds > 0) { "Request proof timestamp is invalid" }
        val normalizedNonce = nonce.trim()
        // Unpadded Base64url of 22 to 86 characters holds about 16 to 64 bytes.
        require(
            normalizedNonce.length in 22..86 &&
                normalizedNonce.matches(BASE64_URL_PATTERN),
        ) { "Request proof nonce is invalid" }
        val normalizedDigest = contentSha256.trim()
        require(
            normalizedDigest.length == 43 &&
                normalizedDigest.matches(BASE64_URL_PATTERN),
        ) { "Request content digest is invalid" }
        // A null key and a blank key both become the empty string and so encode identically.
        val normalizedIdempotencyKey = idempotencyKey?.trim().orEmpty()
        require(normalizedIdempotencyKey.length <= 200) { "Idempotency key is too long" }

        // Magic and version, then each field length-prefixed so the encoding is unambiguous.
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { output ->
            output.write(MAGIC.toByteArray(Charsets.UTF_8))
            output.writeInt(proofVersion)
            output.writeLengthPrefixed(normalizedTerminalId)
            output.writeLengthPrefixed(normalizedMethod)
            output.writeLengthPrefixed(normalizedPath)
            output.writeLong(timestampEpochSeconds)
            output.writeLengthPrefixed(normalizedNonce)
            output.writeLengthPrefixed(normalizedDigest)
            output.writeLengthPrefixed(normalizedIdempotencyKey)
        }
        return bytes.toByteArray()
    }

    private fun DataOutputStream.writeLengthPrefixed(value: String) {
        val encoded = value.toByteArray(Charsets.UTF_8)
        // The length counts UTF-8 bytes, not characters: "é" is written as length 2 followed by
        // two bytes.
        writeInt(encoded.size)
        write(encoded)
    }

    private val METHOD_PATTERN = Regex("[A-Z]{3,10}")
    private val BASE64_URL_PATTERN = Regex("[A-Za-z0-9_-]+")
    private const val MAGIC = "EMALI2-POS-TERMINAL-REQUEST-PROOF"
}
