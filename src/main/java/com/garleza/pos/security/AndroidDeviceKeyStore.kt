/*
 * Manages a single EC P-256 terminal signing key in the Android Keystore. The key uses either a
 * fixed legacy alias or an alias derived from an attestation challenge. prepareEnrollmentKey
 * creates a challenged key, deletes any other signing alias and returns the attestation chain. The
 * other public methods first call getOrCreatePublicKeyPem, so a key exists before they look up the
 * single current alias. If more than one signing alias is found, the alias lookup throws.
 */
package com.garleza.pos.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Collections

/** Generates and signs with a non-exportable Android Keystore key when the device provides one. */
class AndroidDeviceKeyStore {
    /**
     * The store is loaded once, with no load parameter, when the object is built. Every method
     * reads and changes entries through this shared instance.
     */
    private val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    /**
     * Creates a P-256 signing key bound to the attestation challenge, replacing any other signing key, and
     * returns its certificate chain as Base64 strings.
     */
    fun prepareEnrollmentKey(attestationChallenge: ByteArray): List<String> {
        // The length check runs before any entry is deleted or created. A rejected challenge
        // therefore leaves the store as it was.
        require(attestationChallenge.isNotEmpty() && attestationChallenge.size <= 128) {
            "Android key attestation challenge must contain 1 to 128 bytes"
        }
        val challengedAlias = challengedAlias(attestationChallenge)
        // Calling again with the same challenge reuses the existing key and returns the same
        // chain. A new challenge removes the legacy key and older challenged keys first, which
        // keeps the single-key check in currentSigningAlias passing.
        if (!keyStore.containsAlias(challengedAlias)) {
            signingAliases().filterNot { it == challengedAlias }.forEach(keyStore::deleteEntry)
            generateKeyPair(challengedAlias, attestationChallenge)
        }
        // Each certificate's DER encoding becomes one Base64 string with no line breaks, in the
        // order the Keystore returns the chain.
        return certificateChain(challengedAlias).map { Base64.encodeToString(it.encoded, Base64.NO_WRAP) }
    }

    /** Creates the installed P-256 terminal signing key once and returns its X.509 public key as PEM text. */
    fun getOrCreatePublicKeyPem(): String {
        // A key is generated under the legacy alias, with no attestation challenge, only when no
        // signing alias exists. An existing challenged key is used as it is.
        val alias = currentSigningAlias() ?: LEGACY_KEY_ALIAS.also { generateKeyPair(it, null) }
        val encoded = keyStore.getCertificate(alias)?.publicKey?.encoded
            ?: throw IllegalArgumentException("Android Keystore did not expose the terminal public key")
        // The Base64 text is split into 64-character lines for the PEM body.
        val body = Base64.encodeToString(encoded, Base64.NO_WRAP).chunked(64).joinToString("\n")
        return "-----BEGIN PUBLIC KEY-----\n$body\n-----END PUBLIC KEY-----"
    }

    /** SHA-256 hex thumbprint of the installed public key. */
    fun publicKeyThumbprint(): String {
        // This call only makes sure a key exists, and its PEM result is discarded.
        getOrCreatePublicKeyPem()
        val publicKey = keyStore.getCertificate(requireCurrentSigningAlias())?.publicKey
        val encoded = requireNotNull(publicKey?.encoded)
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters.
        return MessageDigest.getInstance("SHA-256").digest(encoded).joinToString("") { "%02x".format(it) }
    }

    /** URL-safe, unpadded Base64 SHA-256 thumbprint of the installed public key. */
    fun publicKeyThumbprintBase64Url(): String {
        getOrCreatePublicKeyPem()
        val publicKey = keyStore.getCertificate(requireCurrentSigningAlias())?.publicKey
        val encoded = requireNotNull(publicKey?.encoded)
        val digest = MessageDigest.getInstance("SHA-256").digest(encoded)
        // The 32-byte digest encodes to 43 characters once padding is dropped.
        return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /** Signs the payload with SHA256withECDSA using the Keystore signing key. */
    fun sign(payload: ByteArray): ByteArray {
        getOrCreatePublicKeyPem()
        // Keystore keys take a null password.
        val key = requireNotNull(keyStore.getKey(requireCurrentSigningAlias(), null))
        return Signature.getInstance("SHA256withECDSA").run {
            initSign(key as PrivateKey)
            update(payload)
            sign()
        }
    }

    /** Whether the signing key lives inside secure hardware; false when this cannot be determined. */
    fun isHardwareBacked(): Boolean = runCatching {
        // Any failure here, such as a missing key or several signing aliases, is caught by
        // runCatching and reported as false.
        getOrCreatePublicKeyPem()
        val key = keyStore.getKey(requireCurrentSigningAlias(), null) as PrivateKey
        KeyFactory.getInstance(key.algorithm, ANDROID_KEY_STORE)
            .getKeySpec(key, KeyInfo::class.java).isInsideSecureHardware
    }.getOrDefault(false)

    private fun generateKeyPair(alias: String, attestationChallenge: ByteArray?) {
        val spec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
        )
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
            .setUserAuthenticationRequired(false)
            .apply { attestationChallenge?.let(::setAttestationChallenge) }
            .build()
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEY_STORE)
            .apply { initialize(spec) }
            .generateKeyPair()
    }

    private fun certificateChain(alias: String): List<Certificate> = keyStore.getCertificateChain(alias)
        ?.toList()
        ?.takeIf { it.isNotEmpty() }
        ?: throw IllegalStateException("Android Keystore did not expose the terminal attestation certificate chain")

    private fun challengedAlias(challenge: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(challenge)
        // The first 22 of the 43 Base64url digest characters are kept. The same challenge
        // therefore always maps to the same alias.
        val suffix = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).take(22)
        return "$CHALLENGED_KEY_ALIAS_PREFIX.$suffix"
    }

    private fun signingAliases(): List<String> = Collections.list(keyStore.aliases()).filter {
        // Only the legacy alias and the challenged prefix count as signing keys. Other entries in
        // the store are ignored and never deleted here.
        it == LEGACY_KEY_ALIAS || it.startsWith("$CHALLENGED_KEY_ALIAS_PREFIX.")
    }

    private fun currentSigningAlias(): String? = signingAliases().also {
        check(it.size <= 1) { "Android Keystore contains multiple POS terminal signing keys" }
    }.singleOrNull()

    private fun requireCurrentSigningAlias(): String = currentSigningAlias()
        ?: throw IllegalArgumentException("Android Keystore does not contain the POS terminal signing key")

    private companion object {
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        const val LEGACY_KEY_ALIAS = "emali2.pos.terminal.signing.v1"
        const val CHALLENGED_KEY_ALIAS_PREFIX = "emali2.pos.terminal.signing.attested.v1"
    }
}
