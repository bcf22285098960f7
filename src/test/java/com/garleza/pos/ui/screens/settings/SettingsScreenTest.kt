/*
 * Runs SettingsScreen inside Emali2PosTheme on a plain activity of the live PosApplication, after
 * starting the container's broadcast scanner. Fields are reached through node(), which scrolls the
 * first scrollable container until the field is shown. Waiting goes through idleUntil, which keeps
 * draining the main looper and Compose, then sleeping briefly, until a condition holds. The
 * printer test points the screen at the local port of NetworkPrinterStandIn and inspects the raw
 * bytes each connection delivered. The scanner test collects the container's scans while a real
 * broadcast goes through the application.
 */
package com.garleza.pos.ui.screens.settings

import android.content.ComponentName
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.PosApplication
import com.garleza.pos.hardware.BarcodeScanEvent
import com.garleza.pos.ui.theme.Emali2PosTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.printer.NetworkPrinterStandIn

/**
 * SettingsScreen inside the running PosApplication, with the broadcast scanner listening as the
 * app shell has it while in the foreground.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val application = ApplicationProvider.getApplicationContext<PosApplication>()
    /**
     * JUnit builds one instance per test, so each test gets its own listener, which tearDown
     * closes.
     */
    private val standIn = NetworkPrinterStandIn()
    private lateinit var scenario: ActivityScenario<ComponentActivity>

    @Before
    fun openSettings() {
        shadowOf(application.packageManager).addActivityIfNotPresent(ComponentName(application, ComponentActivity::class.java))
        application.container.broadcastBarcodeScanner.startForegroundListening()
        scenario = ActivityScenario.launch(ComponentActivity::class.java)
        scenario.onActivity { it.setContent { Emali2PosTheme { SettingsScreen() } } }
    }

    @After
    fun tearDown() {
        // The activity is closed before the printer socket.
        scenario.close()
        standIn.close()
    }

    /** Scrolls the settings list until the first node with this text is in view and returns it. */
    private fun node(text: String): SemanticsNodeInteraction {
        // This assumes the settings list is the first node that can scroll to a child.
        // performScrollTo then brings the match itself fully into view, and onFirst picks the
        // first match when a label repeats.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        return rule.onAllNodes(hasText(text)).onFirst().performScrollTo()
    }

    // Generous timeouts: DataStore, the printer socket and the receiver work off the main thread.
    private fun idleUntil(condition: () -> Boolean) {
        // At most 1000 rounds, each sleeping 10 ms plus idling time. After that, check throws
        // IllegalStateException with "Condition not reached".
        var rounds = 0
        while (!condition()) {
            check(rounds++ < 1_000) { "Condition not reached" }
            // Robolectric's main looper runs posted work, such as broadcast delivery and
            // main-thread continuations, only when it is idled like this.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            rule.waitForIdle()
            Thread.sleep(10)
        }
    }

    private fun awaitText(text: String) = idleUntil {
        // Substring matching lets a status message be found by its start or any part of it.
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Clearing first makes the typed value replace the field's content rather than append to it.
     */
    private fun type(label: String, value: String) = node(label).run {
        performTextClearance()
        performTextInput(value)
    }

    private fun awaitBytes(matches: (ByteArray) -> Boolean): ByteArray {
        // Each element of connections is the bytes of one connection. The first that satisfies
        // matches is returned.
        idleUntil { standIn.connections.any(matches) }
        return standIn.connections.first(matches)
    }

    @Test
    fun networkPrinterPrintsTestPageAndPulsesTheDrawerOnlyWhenEnabled() {
        type("Printer IP address", "127.0.0.1")
        // A non-numeric port must give the error message instead of a saved printer.
        type("Port (usually 9100)", "abc")
        node("Select selected raw-TCP printer").performClick()
        awaitText("Enter a valid raw TCP printer port.")

        // The listener's real port, so the following printer actions reach it.
        type("Port (usually 9100)", standIn.port.toString())
        type("Receipt printer display name", "Front counter")
        node("Select selected raw-TCP printer").performClick()
        awaitText("Front counter is configured.")

        node("Print self-contained test receipt").performClick()
        awaitBytes { String(it, Charsets.US_ASCII).contains("ESC/POS test receipt") }
        awaitText("Test bytes were sent")

        // A connection must carry exactly these five bytes and nothing else for contentEquals to
        // match.
        val drawerPulse = byteArrayOf(0x1B, 0x70, 0, 60, 120)
        // The pulse button stays disabled until the cash drawer is enabled.
        node("Test-pulse selected drawer (single manual attempt)").assertIsNotEnabled()
        node("Enable cash drawer").performClick()
        awaitText("Cash-drawer testing enabled")
        node("Test-pulse selected drawer (single manual attempt)").assertIsEnabled().performClick()
        awaitText("Cash-drawer test pulse sent once.")
        awaitBytes { it.contentEquals(drawerPulse) }
    }

    @Test
    fun savedScannerActionReceivesAScan() {
        val scans = mutableListOf<BarcodeScanEvent>()
        // Unconfined starts collecting in the caller's thread up to its first suspension, so the
        // subscription is in place before the broadcast is sent. The cancel at the end runs only
        // if the assertion passes.
        val collector = CoroutineScope(Dispatchers.Unconfined)
        collector.launch { application.container.broadcastBarcodeScanner.scans.collect { scans += it } }

        type("Broadcast action", "com.example.scanner.SCAN")
        type("Data extra key", "barcode")
        node("Enable broadcast scanner").performClick()
        awaitText("Scanner broadcasts enabled.")
        // The screen must report that it is listening before the broadcast is sent.
        awaitText("Listening")

        // The action and extra key match the saved values. A scan arriving in scans shows they
        // were applied to the receiver.
        application.sendBroadcast(Intent("com.example.scanner.SCAN").putExtra("barcode", "4006381333931"))
        awaitText("Valid scan received")
        // Exactly one scan must have been collected, carrying this value.
        assertEquals(listOf("4006381333931"), scans.map { it.value })
        collector.cancel()
    }
}
