/*
 * Tests TerminalEnrollmentManager with hand-made PosApi and PosRepository objects that record what
 * enrollment sends and stores. The first test re-checks the activation proof from the request
 * alone: it rebuilds the canonical payload, verifies the signature with the sent key, and matches
 * the attestation leaf certificate to that key. The second test pins TerminalActivationProof's
 * canonical byte layout and the attestation challenge derivation. freshDevice empties the key
 * store before each test, so every run starts with no device key.
 */
package com.garleza.pos.terminal

import android.app.Application
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.api.PosApi
import com.garleza.pos.data.repository.PosRepository
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.hardware.AndroidBroadcastBarcodeScanner
import com.garleza.pos.hardware.AndroidCameraBarcodeScannerCapability
import com.garleza.pos.hardware.AndroidTerminalHardwareMonitor
import com.garleza.pos.hardware.BroadcastScannerConfiguration
import com.garleza.pos.hardware.ReceiptPrinterRouter
import com.garleza.pos.model.ActivateTerminalRequest
import com.garleza.pos.model.ActivatedTerminal
import com.garleza.pos.model.TerminalActivationProof
import com.garleza.pos.model.TerminalAttestationChallenge
import com.garleza.pos.model.TerminalHeartbeatRequest
import com.garleza.pos.security.AndroidDeviceKeyStore
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.lang.reflect.Proxy
import java.security.KeyFactory
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TerminalEnrollmentManagerTest {
    /**
     * The fixed terminal that activateTerminal returns. Assertions compare the binding, the
     * repository call and the heartbeat against it and its terminalId.
     */
    private val activated = ActivatedTerminal(
        terminalId = "5f0c1d7e-0000-4000-8000-000000000001",
        terminalCode = "T-01",
        organizationId = 1,
        storeId = 7,
        laneCode = "LANE-1",
        configurationVersion = 1,
        activatedAt = "2025-01-01T00:00:00Z",
    )
    /**
     * Each list records one kind of outgoing call in call order, so tests can count and inspect
     * them.
     */
    private val activations = mutableListOf<ActivateTerminalRequest>()
    private val heartbeats = mutableListOf<String>()
    private val accepted = mutableListOf<Triple<ActivatedTerminal, String, String>>()

    /**
     * Only the two overridden calls work. Every other PosApi member reaches the unused() proxy and
     * throws UnsupportedOperationException naming the method, so any unexpected call fails the
     * test.
     */
    private val api = object : PosApi by unused() {
        override suspend fun activateTerminal(request: ActivateTerminalRequest): ActivatedTerminal =
            activated.also { activations += request }

        override suspend fun sendTerminalHeartbeat(terminalId: String, request: TerminalHeartbeatRequest) {
            heartbeats += terminalId
        }
    }
    private val repository = object : PosRepository by unused() {
        // Starts unbound. acceptTerminalEnrollment below sets it, so after one enrollment the
        // repository reports a binding.
        override val activeBinding = MutableStateFlow<TerminalBindingEntity?>(null)

        override suspend fun acceptTerminalEnrollment(
            terminal: ActivatedTerminal,
            deviceId: String,
            deviceModel: String,
        ): TerminalBindingEntity {
            // Records the arguments, then builds an ACTIVE binding with local id 1 from the
            // activated terminal's id, store and code, and publishes it on activeBinding.
            accepted += Triple(terminal, deviceId, deviceModel)
            return TerminalBindingEntity(
                terminalId = 1,
                externalTerminalId = terminal.terminalId,
                storeId = terminal.storeId,
                terminalCode = terminal.terminalCode,
                status = "ACTIVE",
            ).also { activeBinding.value = it }
        }
    }

    @Before
    fun freshDevice() {
        KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
            Collections.list(aliases()).forEach(::deleteEntry)
        }
    }

    @Test
    fun enrollSendsAProofThatVerifiesWithTheDevicePublicKey() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val keyStore = AndroidDeviceKeyStore()
        // Real platform keys and a real hardware monitor, paired with the recording api and
        // repository above.
        val manager = TerminalEnrollmentManager(
            app,
            keyStore,
            api,
            repository,
            AndroidTerminalHardwareMonitor(
                app,
                ReceiptPrinterRouter(emptyList(), { null }),
                AndroidBroadcastBarcodeScanner(app, flowOf(BroadcastScannerConfiguration())),
                AndroidCameraBarcodeScannerCapability(app),
            ),
        )

        // The spaces at both ends and the dashes inside are dropped and the letters uppercased
        // before sending, as the next assertion shows.
        val binding = manager.enroll(" abcd-efgh-jk23 ")

        val request = activations.single()
        assertEquals("ABCDEFGHJK23", request.activationCode)
        val publicKeyDer = Base64.decode(
            request.publicKeyPem.lines().filterNot { it.startsWith("-----") }.joinToString(""),
            Base64.DEFAULT,
        )
        // What the server checks: the payload rebuilt from the request, signed by the sent key.
        val payload = TerminalActivationProof.canonicalPayload(
            proofVersion = request.proofVersion,
            activationCode = request.activationCode,
            publicKeyThumbprint = Base64.encodeToString(
                MessageDigest.getInstance("SHA-256").digest(publicKeyDer),
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
            ),
            devicePlatform = request.devicePlatform,
            hardwareFingerprint = request.hardwareFingerprint,
            appVersion = request.appVersion,
            osVersion = request.osVersion,
            capabilities = request.capabilities,
        )
        val publicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(publicKeyDer))
        assertTrue(
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(publicKey)
                update(payload)
                // proofSignature is decoded as URL-safe Base64 before verification.
                verify(Base64.decode(request.proofSignature, Base64.URL_SAFE))
            },
        )
        // The attested key prepared for the code's challenge is the key that signed.
        val leaf = CertificateFactory.getInstance("X.509")
            .generateCertificate(Base64.decode(request.attestationCertificateChain.first(), Base64.DEFAULT).inputStream())
        assertArrayEquals(publicKeyDer, leaf.publicKey.encoded)
        // The request advertises requestProofV1, and enrollment passed the device key's hex
        // thumbprint to the repository as deviceId.
        assertEquals(true, request.capabilities["requestProofV1"])
        assertEquals(activated to keyStore.publicKeyThumbprint(), accepted.single().let { it.first to it.second })
        assertEquals(activated.terminalId, binding.externalTerminalId)
        // Exactly one heartbeat follows activation, and it is for the new terminal id.
        assertEquals(listOf(activated.terminalId), heartbeats)

        // Bound now: a second enrollment is refused before anything is sent.
        assertThrows(IllegalStateException::class.java) { runBlocking { manager.enroll("ABCD-EFGH-JK23") } }
        assertEquals(1, activations.size)
    }

    @Test
    fun proofPayloadAndChallengeBytes() {
        val payload = TerminalActivationProof.canonicalPayload(
            activationCode = "abcd efgh-jk23",
            publicKeyThumbprint = "thumb",
            devicePlatform = " android ",
            hardwareFingerprint = null,
            appVersion = "0.1.0",
            osVersion = " Android 15 ",
            capabilities = linkedMapOf("b" to false, "a" to true),
        )

        // The expected bytes are built by hand. They hold the ASCII marker with no length prefix,
        // then a 4-byte version 1, which is what canonicalPayload uses when proofVersion is
        // omitted. Each field follows as a 4-byte big-endian length and its UTF-8 bytes; thumb,
        // for example, is 00 00 00 05 followed by five bytes.
        val expected = ByteArrayOutputStream().also { bytes ->
            DataOutputStream(bytes).use { data ->
                fun text(value: String) = value.toByteArray().let { data.writeInt(it.size); data.write(it) }
                data.write("EMALI2-POS-TERMINAL-ACTIVATION-PROOF".toByteArray())
                data.writeInt(1)
                // Normalization field by field: "abcd efgh-jk23" becomes "ABCDEFGHJK23", " android
                // " is trimmed and uppercased, a null fingerprint becomes an empty string of
                // length 0, and the OS version is only trimmed.
                listOf("ABCDEFGHJK23", "thumb", "ANDROID", "", "0.1.0", "Android 15").forEach(::text)
                // Capabilities sorted by name.
                data.writeInt(2)
                // Each boolean is one byte after its length-prefixed name. b was inserted first,
                // but a is written first.
                text("a"); data.writeBoolean(true)
                text("b"); data.writeBoolean(false)
            }
        }.toByteArray()
        assertArrayEquals(expected, payload)

        // Any spelling of a code gives the same 32-byte challenge; a code with excluded letters is refused.
        val challenge = TerminalAttestationChallenge.derive("ABCDEFGHJK23")
        assertArrayEquals(challenge, TerminalAttestationChallenge.derive("abcd-efgh-jk23"))
        assertEquals(32, challenge.size)
        assertThrows(IllegalArgumentException::class.java) { TerminalActivationProof.normalizeActivationCode("ABCD-EFGH-JKO1") }
    }

    /**
     * Proxy.newProxyInstance accepts only interfaces, so T must be one. Reified T supplies the
     * class at each call site, and the handler throws for every method routed through the proxy,
     * toString and equals included.
     */
    private inline fun <reified T> unused(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        throw UnsupportedOperationException(method.name)
    } as T
}
