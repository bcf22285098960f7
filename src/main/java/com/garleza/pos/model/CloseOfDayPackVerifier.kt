package com.garleza.pos.model

import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.Locale
import kotlinx.serialization.json.Json

/**
 * Checks a signed close-of-day pack against the signing key fetched from the server. Encodings
 * (the signer must produce the same):
 * - signatureAlgorithm: the JCA name "SHA256withECDSA"; the key is an EC (P-256) key.
 * - signingPublicKeyBase64: standard Base64 (with padding) of the X.509 SubjectPublicKeyInfo DER.
 * - payloadSha256: lowercase hex of SHA-256 over the UTF-8 bytes of canonicalPayload (64 characters;
 *   upper case is accepted).
 * - signatureBase64: standard Base64 of the DER ECDSA signature over the same UTF-8 bytes of
 *   canonicalPayload.
 * - canonicalPayload: the JSON text of the CloseOfDayPayload that was signed.
 */
object CloseOfDayPackVerifier {
    const val SIGNATURE_ALGORITHM = "SHA256withECDSA"
    private const val KEY_ALGORITHM = "EC"

    private val payloadJson = Json { ignoreUnknownKeys = true }

    /**
     * Refuses the pack with IllegalArgumentException when the algorithm, key id or public key differ
     * from [trustedKey], the digest does not match canonicalPayload, or the signature does not
     * verify. The returned pack carries the payload decoded from the signed canonicalPayload, not
     * the separately sent payload object.
     */
    fun verify(pack: SignedCloseOfDayPack, trustedKey: CloseOfDaySigningKey): SignedCloseOfDayPack {
        require(pack.signatureAlgorithm == trustedKey.signatureAlgorithm) {
            "The close pack was signed with an unexpected algorithm"
        }
        require(pack.signatureAlgorithm == SIGNATURE_ALGORITHM) {
            "The close pack signature algorithm is not supported"
        }
        require(pack.signingKeyId == trustedKey.signingKeyId) {
            "The close pack was signed by an unknown key"
        }
        val publicKeyBytes = decodeBase64(pack.signingPublicKeyBase64, "public key")
        require(MessageDigest.isEqual(publicKeyBytes, decodeBase64(trustedKey.signingPublicKeyBase64, "trusted public key"))) {
            "The close pack public key does not match the trusted signing key"
        }
        val canonicalBytes = pack.canonicalPayload.toByteArray(Charsets.UTF_8)
        val digestHex = MessageDigest.getInstance("SHA-256").digest(canonicalBytes)
            .joinToString("") { "%02x".format(it) }
        require(digestHex == pack.payloadSha256.trim().lowercase(Locale.ROOT)) {
            "The close pack digest does not match its payload"
        }
        val signatureValid = try {
            val publicKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(X509EncodedKeySpec(publicKeyBytes))
            Signature.getInstance(SIGNATURE_ALGORITHM).run {
                initVerify(publicKey)
                update(canonicalBytes)
                verify(decodeBase64(pack.signatureBase64, "signature"))
            }
        } catch (error: GeneralSecurityException) {
            false
        }
        require(signatureValid) { "The close pack signature does not verify" }
        return pack.copy(payload = payloadJson.decodeFromString(CloseOfDayPayload.serializer(), pack.canonicalPayload))
    }

    private fun decodeBase64(value: String, label: String): ByteArray =
        try {
            Base64.getDecoder().decode(value.trim())
        } catch (error: IllegalArgumentException) {
            throw IllegalArgumentException("The close pack $label is not valid Base64")
        }
}
