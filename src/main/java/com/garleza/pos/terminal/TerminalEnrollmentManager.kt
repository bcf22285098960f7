/*
 * Enrolls this device as a POS terminal and later reports its hardware status. enroll refuses when
 * a binding already exists. Otherwise it normalizes the activation code, snapshots the hardware
 * and prepares an attested key from a challenge derived from the code. It then signs a canonical
 * payload built from the same values it sends, posts the activation, stores the returned binding
 * and attempts a first heartbeat. The public publishHeartbeat reads the stored binding's terminal
 * id and delegates to the private overload that sends the heartbeat. The key store's thumbprint
 * feeds the signed payload, the hardware fingerprint and the stored device id.
 */
package com.garleza.pos.terminal

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64
import com.garleza.pos.BuildConfig
import com.garleza.pos.api.PosApi
import com.garleza.pos.data.repository.PosRepository
import com.garleza.pos.db.TerminalBindingEntity
import com.garleza.pos.hardware.AndroidTerminalHardwareMonitor
import com.garleza.pos.hardware.TerminalHardwareSnapshot
import com.garleza.pos.model.ActivateTerminalRequest
import com.garleza.pos.model.TerminalActivationProof
import com.garleza.pos.model.TerminalAttestationChallenge
import com.garleza.pos.model.TerminalHeartbeatRequest
import com.garleza.pos.security.AndroidDeviceKeyStore
import java.security.MessageDigest
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

class TerminalEnrollmentManager(
    context: Context,
    private val keyStore: AndroidDeviceKeyStore,
    private val api: PosApi,
    private val repository: PosRepository,
    private val hardwareMonitor: AndroidTerminalHardwareMonitor,
) {
    private val appContext = context.applicationContext

    suspend fun enroll(activationCode: String): TerminalBindingEntity {
        // first() reads the binding flow's current value once; a non-null binding makes check
        // throw IllegalStateException before any key or network work happens.
        check(repository.activeBinding.first() == null) {
            "This device already has an active terminal binding; revoke it before enrollment"
        }
        // The normalized code is the one used for the challenge, the signed payload and the
        // request, so all three agree.
        val code = TerminalActivationProof.normalizeActivationCode(activationCode)
        val hardware = hardwareMonitor.snapshot()
        // An empty chain is reported to the server as androidKeyAttestation false in the
        // capabilities below.
        val attestationChain = keyStore.prepareEnrollmentKey(TerminalAttestationChallenge.derive(code))
        val publicKey = keyStore.getOrCreatePublicKeyPem()
        val hardwareFingerprint = hardwareFingerprint()
        val osVersion = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
        // With Map plus, the right-hand entries win, so these three keys override any same-named
        // keys from the hardware capabilities.
        val capabilities = hardware.enrollmentCapabilities() + mapOf(
            "hardwareBackedKey" to keyStore.isHardwareBacked(),
            "androidKeyAttestation" to attestationChain.isNotEmpty(),
            "requestProofV1" to true,
        )
        // The signature covers the same code, platform, fingerprint, versions and capabilities
        // sent in the request, plus the key thumbprint. It is encoded as URL-safe Base64 with no
        // padding and no line breaks.
        val proof = Base64.encodeToString(
            keyStore.sign(
                TerminalActivationProof.canonicalPayload(
                    activationCode = code,
                    publicKeyThumbprint = keyStore.publicKeyThumbprintBase64Url(),
                    devicePlatform = "ANDROID",
                    hardwareFingerprint = hardwareFingerprint,
                    appVersion = BuildConfig.VERSION_NAME,
                    osVersion = osVersion,
                    capabilities = capabilities,
                ),
            ),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )
        val response = api.activateTerminal(
            ActivateTerminalRequest(
                activationCode = code,
                publicKeyPem = publicKey,
                devicePlatform = "ANDROID",
                proofVersion = TerminalActivationProof.VERSION,
                proofSignature = proof,
                hardwareFingerprint = hardwareFingerprint,
                appVersion = BuildConfig.VERSION_NAME,
                osVersion = osVersion,
                capabilities = capabilities,
                attestationCertificateChain = attestationChain,
            ),
        )
        // The stored device id is the key thumbprint, not ANDROID_ID. trim drops the stray space
        // when one part is empty, so an empty manufacturer with model X1 gives "X1".
        val binding = repository.acceptTerminalEnrollment(
            terminal = response,
            deviceId = keyStore.publicKeyThumbprint(),
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
        )
        // A failed first heartbeat does not undo the enrollment.
        runCatching { publishHeartbeat(response.terminalId, hardware) }
        return binding
    }

    /**
     * Returns false, without any network call, when there is no active binding or its terminal id
     * is blank. Returns true once the send returns. Exceptions from the API reach the caller.
     */
    suspend fun publishHeartbeat(): Boolean {
        // Whitespace-only ids count as blank, so "  " returns false.
        val externalTerminalId = repository.activeBinding.first()?.externalTerminalId
            ?.trim()
            ?.takeIf(String::isNotBlank)
            ?: return false
        val hardware = hardwareMonitor.snapshot()
        publishHeartbeat(externalTerminalId, hardware)
        return true
    }

    private suspend fun publishHeartbeat(
        terminalId: String,
        hardware: TerminalHardwareSnapshot,
    ) {
        // The osVersion string is built exactly as in enroll.
        api.sendTerminalHeartbeat(
            terminalId = terminalId,
            request = TerminalHeartbeatRequest(
                appVersion = BuildConfig.VERSION_NAME,
                osVersion = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                batteryPercent = hardware.batteryPercent,
                networkType = hardware.networkType,
                printerReady = hardware.printerReady,
                scannerReady = hardware.scannerReady,
                metadata = buildMap<String, JsonElement> {
                    put("printerTransport", JsonPrimitive(hardware.printer.transport.name))
                    put("printerConfigured", JsonPrimitive(hardware.printer.configured))
                    // The printerFailureCode key is present only when a failure code exists.
                    hardware.printer.failureCode?.let {
                        put("printerFailureCode", JsonPrimitive(it.name))
                    }
                    put("cameraPresent", JsonPrimitive(hardware.cameraPresent))
                    put("cameraScannerPermissionGranted", JsonPrimitive(hardware.cameraScannerPermissionGranted))
                    put("cameraScannerValidated", JsonPrimitive(hardware.cameraScannerValidated))
                    put("cameraScannerReady", JsonPrimitive(hardware.cameraScannerReady))
                    put("hidScannerConnected", JsonPrimitive(hardware.hidScannerConnected))
                    put("broadcastScannerConfigured", JsonPrimitive(hardware.broadcastScannerConfigured))
                    put("broadcastScannerListening", JsonPrimitive(hardware.broadcastScannerListening))
                    put("integratedScannerReady", JsonPrimitive(hardware.integratedScannerReady))
                    put("nfcPresent", JsonPrimitive(hardware.nfcPresent))
                    put("bluetoothPresent", JsonPrimitive(hardware.bluetoothPresent))
                },
            ),
        )
    }

    /**
     * Hashes ANDROID_ID, brand, device, board and the key thumbprint, joined with "|", into 64
     * lowercase hex characters. A null ANDROID_ID becomes an empty field, and the result changes
     * whenever the key thumbprint changes.
     */
    private fun hardwareFingerprint(): String {
        val androidId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val source = listOf(
            androidId,
            Build.BRAND,
            Build.DEVICE,
            Build.BOARD,
            keyStore.publicKeyThumbprint(),
        ).joinToString("|")
        return MessageDigest.getInstance("SHA-256")
            .digest(source.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
