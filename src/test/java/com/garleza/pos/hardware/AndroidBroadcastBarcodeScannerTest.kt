/*
 * Configures the broadcast scanner through the preferences store, listens with
 * AndroidBroadcastBarcodeScanner, and sends scan intents on the Robolectric main looper. The scans
 * flow is collected on an unconfined scope, so each event is appended as soon as it is emitted.
 * Listening is started, and awaited through status, before any broadcast is sent.
 */
package com.garleza.pos.hardware

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.data.preferences.PosPreferencesStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidBroadcastBarcodeScannerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun acceptsAScanIntentAndRefusesADuplicateInsideTheWindowAndAnInvalidValue() {
        val preferences = PosPreferencesStore(context)
        runBlocking {
            preferences.setBroadcastScannerConfiguration(
                BroadcastScannerConfiguration(enabled = true, action = "com.example.scanner.SCAN", dataExtra = "barcode"),
            )
        }
        val scanner = AndroidBroadcastBarcodeScanner(context, preferences.broadcastScannerConfiguration)
        val scans = mutableListOf<BarcodeScanEvent>()
        val collector = CoroutineScope(Dispatchers.Unconfined)
        collector.launch { scanner.scans.collect { scans += it } }
        scanner.startForegroundListening()
        idleUntil { scanner.status.value.listening }

        fun scan(value: String) {
            context.sendBroadcast(
                Intent("com.example.scanner.SCAN")
                    .putExtra("barcode", value)
                    .putExtra("com.symbol.datawedge.label_type", " LABEL-TYPE-EAN13 "),
            )
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A padded value is accepted trimmed, the same value sent straight after is refused as a
        // duplicate, and a value holding a control character is refused, leaving one scan.
        scan(" 4006381333931 ")
        scan("4006381333931")
        scan("12\u0007345")

        assertEquals(listOf("4006381333931"), scans.map { it.value })
        // The label-type extra is trimmed into symbology.
        assertEquals("LABEL-TYPE-EAN13", scans.single().symbology)
        assertEquals(BarcodeScanSource.BROADCAST_INTENT, scans.single().source)
        assertTrue(scanner.status.value.ready)
        collector.cancel()
        scanner.stopForegroundListening()
        idleUntil { !scanner.status.value.isRegistered }
    }

    /**
     * Polls every 10 ms for up to 5 seconds, running main-looper tasks between checks, and fails
     * with IllegalStateException once the deadline passes.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Condition not reached" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
