/*
 * Builds the signed proof headers that go with a protected POS request. The active terminal
 * binding supplies the terminal id. A fresh timestamp and random nonce are combined with a digest
 * of the body into one canonical payload, and the device key store signs that payload. The same
 * values, plus the Base64Url signature, are returned as header fields.
 */
package com.garleza.pos.security

import android.util.Base64
import com.garleza.pos.api.TerminalRequestProofHeaders
import com.garleza.pos.api.TerminalRequestProofProvider
import com.garleza.pos.api.TerminalRequestToSign
import com.garleza.pos.db.TerminalBindingDao
import com.garleza.pos.model.TerminalRequestProof
import java.security.SecureRandom
import java.time.Clock

class AndroidTerminalRequestProofProvider(
    private val terminalBindingDao: TerminalBindingDao,
    private val keyStore: AndroidDeviceKeyStore,
    private val clock: Clock = Clock.systemUTC(),
    private val secureRandom: SecureRandom = SecureRandom(),
) : TerminalRequestProofProvider {
    override suspend fun createProof(request: TerminalRequestToSign): TerminalRequestProofHeaders {
        val binding = terminalBindingDao.getActiveBinding()
        // A missing binding, a null id, or an id that is blank after trimming all end in this
        // exception, so nothing is signed without a terminal id.
        val terminalId = binding?.externalTerminalId?.trim()?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Enroll this terminal before sending protected POS requests")
        // Whole seconds since the epoch, read from the injected clock, so a fixed clock gives
        // repeatable values in tests.
        val timestamp = clock.instant().epochSecond
        // 24 random bytes encode to exactly 32 characters with no padding, since 24 is a multiple
        // of 3.
        val nonce = ByteArray(24).also(secureRandom::nextBytes).base64Url()
        val contentSha256 = TerminalRequestProof.bodyDigestBase64Url(request.body)
        val payload = TerminalRequestProof.canonicalPayload(
            terminalId = terminalId,
            method = request.method,
            path = request.path,
            timestampEpochSeconds = timestamp,
            nonce = nonce,
            contentSha256 = contentSha256,
            idempotencyKey = request.idempotencyKey,
        )
        // The headers carry the same timestamp, nonce and digest that went into the signed
        // payload. The proof version is always 1.
        return TerminalRequestProofHeaders(
            terminalId = terminalId,
            proofVersion = TerminalRequestProof.VERSION,
            timestampEpochSeconds = timestamp,
            nonce = nonce,
            contentSha256 = contentSha256,
            signature = keyStore.sign(payload).base64Url(),
        )
    }

    /**
     * The URL-safe alphabet without line breaks or trailing '=' keeps the nonce and signature
     * usable as header values.
     */
    private fun ByteArray.base64Url(): String = Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
