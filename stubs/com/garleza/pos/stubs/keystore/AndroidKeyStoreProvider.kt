/*
 * Device stand-in: the "AndroidKeyStore" JCA provider of an Android device, which released
 * Robolectric does not have. It serves what the app and its libraries call on it:
 * - KeyStore "AndroidKeyStore" (aliases, keys, certificate chains, delete);
 * - KeyPairGenerator "EC" from an android.security.keystore.KeyGenParameterSpec (alias, key size or
 *   ECGenParameterSpec curve), as used by security/AndroidDeviceKeyStore; the public key comes in a
 *   self-signed X.509 certificate (CN=fake, serial 1), as the device's key store gives one;
 * - KeyGenerator "AES" from a KeyGenParameterSpec (alias, key size), as used by
 *   androidx.security.crypto's MasterKey and Tink for EncryptedSharedPreferences.
 * The keys are real JDK EC / AES keys kept in memory for the life of the JVM (one "device" per test
 * JVM; a test that needs a fresh device deletes the aliases through the KeyStore API).
 *
 * Registration: the JVM loads it as security.provider.13 from AndroidKeyStore.security (beside this
 * file), passed by surefire's argLine -Djava.security.properties=..., so it is in place before any
 * Application is created. It is then loaded by the system class loader, outside Robolectric's
 * sandbox, so it uses JDK types only and reads the KeyGenParameterSpec by reflection.
 */
package com.garleza.pos.stubs.keystore

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "Android key store stand-in (in-memory JDK keys)") {
    init {
        put("KeyStore.AndroidKeyStore", StandInKeyStoreSpi::class.java.name)
        put("KeyPairGenerator.EC", StandInEcKeyPairGeneratorSpi::class.java.name)
        put("KeyGenerator.AES", StandInAesKeyGeneratorSpi::class.java.name)
    }

    internal class KeyEntry(val key: Key, val chain: Array<Certificate>?, val created: Date = Date())

    internal companion object {
        val entries: MutableMap<String, KeyEntry> = Collections.synchronizedMap(LinkedHashMap())

        /** The alias and key size of an android.security.keystore.KeyGenParameterSpec, read by reflection. */
        fun aliasAndSize(spec: AlgorithmParameterSpec?): Pair<String, Int> {
            val type = spec?.javaClass
            if (type?.name != "android.security.keystore.KeyGenParameterSpec") {
                throw InvalidAlgorithmParameterException("AndroidKeyStore needs a KeyGenParameterSpec, got ${type?.name}")
            }
            return type.getMethod("getKeystoreAlias").invoke(spec) as String to type.getMethod("getKeySize").invoke(spec) as Int
        }
    }
}

class StandInKeyStoreSpi : KeyStoreSpi() {
    private val entries = AndroidKeyStoreProvider.entries

    override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = entries[alias]?.chain?.clone()
    override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.chain?.firstOrNull()
    override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created?.let { Date(it.time) }
    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias)
    }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(synchronized(entries) { entries.keys.toList() })
    override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)
    override fun engineSize(): Int = entries.size
    override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String): Boolean = false
    override fun engineGetCertificateAlias(cert: Certificate): String? =
        synchronized(entries) { entries.entries.firstOrNull { it.value.chain?.firstOrNull() == cert }?.key }

    override fun engineLoad(stream: InputStream?, password: CharArray?) {
        // Nothing to load: the keys live in memory.
    }

    // Keys are only made by the generators here, as callers do on a device.
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        throw KeyStoreException("The key store stand-in only holds keys it generated")
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
        throw KeyStoreException("The key store stand-in only holds keys it generated")
    }
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
        throw KeyStoreException("The key store stand-in only holds keys it generated")
    }
    override fun engineStore(stream: OutputStream?, password: CharArray?) {
        throw UnsupportedOperationException("AndroidKeyStore cannot be stored")
    }
}

class StandInEcKeyPairGeneratorSpi : KeyPairGeneratorSpi() {
    private var alias: String? = null
    private var curve: AlgorithmParameterSpec? = null

    override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        val (specAlias, keySize) = AndroidKeyStoreProvider.aliasAndSize(params)
        val given = params!!.javaClass.getMethod("getAlgorithmParameterSpec").invoke(params) as AlgorithmParameterSpec?
        alias = specAlias
        // Without a curve, the key size names it, 256 bits (P-256) by default.
        curve = given ?: ECGenParameterSpec("secp${if (keySize > 0) keySize else 256}r1")
    }

    override fun initialize(keysize: Int, random: SecureRandom?) {
        throw UnsupportedOperationException("AndroidKeyStore needs a KeyGenParameterSpec")
    }

    override fun generateKeyPair(): KeyPair {
        val keyAlias = alias ?: throw IllegalStateException("KeyPairGenerator not initialized with a KeyGenParameterSpec")
        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(curve) }.generateKeyPair()
        val certificate = selfSignedCertificate(pair)
        AndroidKeyStoreProvider.entries[keyAlias] = AndroidKeyStoreProvider.KeyEntry(pair.private, arrayOf(certificate))
        return KeyPair(certificate.publicKey, pair.private)
    }

    /** A version 1 X.509 certificate, CN=fake, serial 1, valid 1970 to 2048, signed with SHA256withECDSA. */
    private fun selfSignedCertificate(pair: KeyPair): Certificate {
        val ecdsaWithSha256 = der(0x30, byteArrayOf(0x06, 0x08, 0x2A, 0x86.toByte(), 0x48, 0xCE.toByte(), 0x3D, 0x04, 0x03, 0x02))
        val name = der(0x30, der(0x31, der(0x30, byteArrayOf(0x06, 0x03, 0x55, 0x04, 0x03) + der(0x0C, "fake".toByteArray()))))
        val validity = der(0x30, der(0x17, "700101000000Z".toByteArray()) + der(0x17, "480101000000Z".toByteArray()))
        val tbs = der(0x30, der(0x02, BigInteger.ONE.toByteArray()) + ecdsaWithSha256 + name + validity + name + pair.public.encoded)
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(pair.private as PrivateKey)
            update(tbs)
            sign()
        }
        val encoded = der(0x30, tbs + ecdsaWithSha256 + der(0x03, byteArrayOf(0) + signature))
        return CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(encoded))
    }

    private fun der(tag: Int, content: ByteArray): ByteArray = ByteArrayOutputStream().apply {
        write(tag)
        if (content.size < 0x80) {
            write(content.size)
        } else {
            val length = BigInteger.valueOf(content.size.toLong()).toByteArray().dropWhile { it == 0.toByte() }
            write(0x80 or length.size)
            length.forEach { write(it.toInt()) }
        }
        write(content)
    }.toByteArray()
}

class StandInAesKeyGeneratorSpi : KeyGeneratorSpi() {
    private var alias: String? = null
    private var keySize = 256

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        val (specAlias, size) = AndroidKeyStoreProvider.aliasAndSize(params)
        alias = specAlias
        keySize = if (size > 0) size else 256
    }

    override fun engineInit(random: SecureRandom?) {
        throw UnsupportedOperationException("AndroidKeyStore needs a KeyGenParameterSpec")
    }

    override fun engineInit(keysize: Int, random: SecureRandom?) {
        throw UnsupportedOperationException("AndroidKeyStore needs a KeyGenParameterSpec")
    }

    override fun engineGenerateKey(): SecretKey {
        val keyAlias = alias ?: throw IllegalStateException("KeyGenerator not initialized with a KeyGenParameterSpec")
        val key = KeyGenerator.getInstance("AES").apply { init(keySize) }.generateKey()
        AndroidKeyStoreProvider.entries[keyAlias] = AndroidKeyStoreProvider.KeyEntry(key, null)
        return key
    }
}
