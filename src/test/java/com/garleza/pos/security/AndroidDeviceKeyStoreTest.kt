/*
 * Exercises AndroidDeviceKeyStore against the platform key store as Robolectric provides it.
 * Signatures must verify with the PEM public key the store exports, and both thumbprints must be
 * the SHA-256 of that key's DER bytes. Enrollment challenges must swap the signing key without
 * ever leaving two keys. freshDevice deletes every alias before each test, so no key from an
 * earlier test carries over.
 */
package com.garleza.pos.security

import android.app.Application
import android.util.Base64
import java.security.KeyFactory
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidDeviceKeyStoreTest {
    @Before
    fun freshDevice() {
        // The key store stand-in keeps its keys for the whole JVM.
        KeyStore.getInstance("AndroidKeyStore").apply {
            // load(null) must be called before any alias can be listed or deleted.
            load(null)
            Collections.list(aliases()).forEach(::deleteEntry)
        }
    }

    @Test
    fun signatureVerifiesWithThePublishedPemKey() {
        val keyStore = AndroidDeviceKeyStore()
        val payload = "terminal proof".toByteArray()

        val signature = keyStore.sign(payload)
        // Dropping the lines that start with dashes and joining the rest leaves the Base64 body.
        // Decoded, it is the X.509 SubjectPublicKeyInfo that X509EncodedKeySpec expects.
        val der = Base64.decode(
            keyStore.getOrCreatePublicKeyPem().lines().filterNot { it.startsWith("-----") }.joinToString(""),
            Base64.DEFAULT,
        )
        val publicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(der))

        assertTrue(Signature.getInstance("SHA256withECDSA").run { initVerify(publicKey); update(payload); verify(signature) })
        // Both thumbprint forms hash the same DER bytes. The 32 digest bytes become 64 lowercase
        // hex digits, or 43 Base64url characters with no padding.
        val digest = MessageDigest.getInstance("SHA-256").digest(der)
        assertEquals(digest.joinToString("") { "%02x".format(it) }, keyStore.publicKeyThumbprint())
        assertEquals(
            Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
            keyStore.publicKeyThumbprintBase64Url(),
        )
    }

    @Test
    fun enrollmentChallengeKeepsOneSigningKey() {
        val keyStore = AndroidDeviceKeyStore()
        // Creates the key first, so the challenge below has an existing key to replace.
        val legacyKey = keyStore.getOrCreatePublicKeyPem()

        assertTrue(keyStore.prepareEnrollmentKey(byteArrayOf(1, 2, 3)).isNotEmpty())
        val challengedKey = keyStore.getOrCreatePublicKeyPem()
        assertNotEquals(legacyKey, challengedKey)
        // The same challenge reuses its key; a rejected one leaves it in place.
        keyStore.prepareEnrollmentKey(byteArrayOf(1, 2, 3))
        // A 129-byte challenge is refused with IllegalArgumentException, while the 3-byte and
        // 1-byte challenges in this test are accepted.
        assertThrows(IllegalArgumentException::class.java) { keyStore.prepareEnrollmentKey(ByteArray(129)) }
        assertEquals(challengedKey, keyStore.getOrCreatePublicKeyPem())
        // A new challenge replaces it, and signing still finds a single key.
        keyStore.prepareEnrollmentKey(byteArrayOf(4))
        assertNotEquals(challengedKey, keyStore.getOrCreatePublicKeyPem())
        keyStore.sign(byteArrayOf(0))
    }
}
