/*
 * Drives the terminal binding screen under Robolectric against a class-wide StandIns backend. Each
 * test starts signed in, with an empty database and the bare screen composed. It types an
 * activation code into the one text field and clicks Enroll. It then checks both the repository's
 * active binding and the terminals the backend recorded. The backend outlives each test, so its
 * terminal list carries over between tests. For that reason the tests compare counts taken before
 * and after an action rather than absolute sizes.
 */
package com.garleza.pos.ui.screens.binding

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.PosApplication
import com.garleza.pos.StandIns
import com.garleza.pos.ui.theme.Emali2PosTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

// The JDK's TLS client (the OIDC stand-in serves https) cannot start with Conscrypt installed first.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class TerminalBindingScreenTest {
    /**
     * An empty rule launches no activity of its own. Setup launches one and sets its content, and
     * the rule's finders then search that activity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, so each access reads the container of the application
     * the current test runs in.
     */
    private val container get() = ApplicationProvider.getApplicationContext<PosApplication>().container

    @Before
    fun signedInAndUnbound() {
        // The database is a process-wide singleton: start every test from an unbound terminal.
        runBlocking(Dispatchers.IO) { container.database.clearAllTables() }
        // Sign-in comes after the tables are cleared and before the screen is composed below.
        standIns.signIn(container.oidcSessionManager)
        val app = ApplicationProvider.getApplicationContext<PosApplication>()
        // Robolectric starts only activities its package manager knows of. Registering
        // ComponentActivity lets ActivityScenario launch it as a bare host.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // The host shows only the binding screen inside the app theme, with no navigation around
        // it.
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { Emali2PosTheme { TerminalBindingScreen() } } }
    }

    @Test
    fun anIssuedCodeBindsTheTerminal() {
        // Waits for the first frame. With the field still empty, Enroll starts disabled.
        waitForText("Enroll this device")
        compose.onNodeWithText("Enroll").assertIsNotEnabled()
        // Whitespace alone still leaves Enroll disabled, so a code that is blank once trimmed
        // counts as empty.
        compose.onNode(hasSetTextAction()).performTextReplacement("   ")
        compose.onNodeWithText("Enroll").assertIsNotEnabled()

        // A code the backend issued for store 1001 and lane 02. The binding checked below must
        // carry exactly those two values.
        enroll(backend.issueActivationCode(1001, "02"))
        waitForText("Enrolled ")

        // The non-null assertion fails the test if enrollment stored no active binding.
        val binding = runBlocking { container.posRepository.activeBinding.first() }!!
        // single fails if the backend holds no terminal, or several, with the binding's external
        // id.
        val terminal = backend.terminals().single { it.terminalId == binding.externalTerminalId }
        assertEquals("02" to 1001L, binding.checkoutLane to binding.storeId)
        // The terminal was registered with the device key store's public key. trim hides trailing
        // whitespace differences between the two PEM texts.
        assertEquals(container.deviceKeyStore.getOrCreatePublicKeyPem().trim(), terminal.publicKeyPem.trim())
        // The heartbeat after activation is a signed POST: the stand-in records it only once its
        // proof verified against the stored key.
        assertNotNull(terminal.lastHeartbeatAt)

        // Bound: a second code is refused before it reaches the server.
        val terminals = backend.terminals().size
        // A new code for lane 03 of the same store, entered on a terminal that is already bound.
        enroll(backend.issueActivationCode(1001, "03"))
        waitForText("already has an active terminal binding")
        // An unchanged terminal count shows that no second terminal was created at the backend.
        assertEquals(terminals, backend.terminals().size)
    }

    @Test
    fun anUnknownCodeShowsTheServersRefusalAndBindsNothing() {
        waitForText("Enroll this device")
        val terminals = backend.terminals().size

        // A code the backend never issued.
        enroll("2345-6789-ABCD")
        waitForText("Activation code is not recognised")

        // null: the refusal left no active binding behind.
        assertNull(runBlocking { container.posRepository.activeBinding.first() })
        assertEquals(terminals, backend.terminals().size)
    }

    /**
     * performTextReplacement replaces the field's text, so a code left from an earlier attempt is
     * not appended to. Enroll may be off screen, hence the scroll before the click.
     */
    private fun enroll(code: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onNodeWithText("Enroll").performScrollTo().performClick()
    }

    /**
     * Polls for up to 10 seconds until any node contains the text as a substring. waitUntil throws
     * on timeout, which fails the test.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * One StandIns per class: every test in it shares the same backend and its records.
     */
    companion object {
        private val standIns = StandIns()
        private val backend = standIns.backend

        @BeforeClass
        @JvmStatic
        fun startStandIns() = standIns.start()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = standIns.stop()
    }
}
