/*
 * Runs checkout through the whole app shell against a class-wide StandIns backend. Setup clears
 * the database, signs in, enrolls a terminal on a lane of its own, sets a cashier and opens a
 * shift. It then launches MainActivity and opens the checkout route. The tests add items by typed
 * barcode or by scanner broadcast. They complete sales, take cash or wallet tenders, and remove a
 * line under a supervisor override, then compare the screen's messages with what the backend
 * recorded. Each test finds its own backend sale through the terminal id of its active binding.
 */
package com.garleza.pos.ui.screens.checkout

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.MainActivity
import com.garleza.pos.PosApplication
import com.garleza.pos.StandIns
import com.garleza.pos.hardware.BroadcastScannerConfiguration
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Checkout through the shell, on a bound terminal with an open shift at the POS API stand-in. */
// A tall screen at Robolectric's default width: any wider, a dialog holding a text field never
// gets idle (robolectric#8460).
@Config(qualifiers = "h891dp")
@RunWith(RobolectricTestRunner::class)
class CheckoutScreenTest {
    /**
     * An empty rule: MainActivity is launched in setup, and the rule's finders search it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Getters, so each access reads the current test's application and container.
     */
    private val app get() = ApplicationProvider.getApplicationContext<PosApplication>()
    private val container get() = app.container

    @Before
    fun boundTerminalWithAnOpenShift() {
        // The database is a process-wide singleton: every test starts from an empty one.
        runBlocking(Dispatchers.IO) { container.database.clearAllTables() }
        // Sign-in comes before bindAndOpenShift, whose enrollment uses the backend.
        standIns.signIn(container.oidcSessionManager)
        runBlocking { bindAndOpenShift() }
        // Launching the real entry point brings the checkout screen up inside the app's
        // navigation.
        ActivityScenario.launch(MainActivity::class.java)
        // Home has a Checkout tile as well as the bottom bar item; either opens the route.
        compose.onAllNodesWithText("Checkout").onFirst().performClick()
        // Look up is the checkout screen's own button, so the route has opened.
        waitForText("Look up")
    }

    /**
     * Order matters for the flow: enroll, refresh bootstrap, set the cashier, open a session with
     * a float of 100, then enable the broadcast scanner.
     */
    private suspend fun bindAndOpenShift() {
        // A lane of its own per test: the stand-in names a terminal after its store and lane.
        container.terminalEnrollmentManager.enroll(backend.issueActivationCode(1001, "%02d".format(++lane)))
        // Called with true straight after enrollment, before the cashier and the session are set.
        container.posRepository.refreshBootstrap(true)
        container.posRepository.setCashierIdentity("Thandi", 7L)
        container.posRepository.openSession(BigDecimal("100"))
        // Enabled here so that the scanner broadcast in the first test is received.
        container.preferencesStore.setBroadcastScannerConfiguration(BroadcastScannerConfiguration(enabled = true))
    }

    @Test
    fun twoScannedItemsMakeASalePaidInCash() {
        lookUp(MILK)
        // Each line shows as name, ' × ', quantity.
        waitForText("Fresh milk 1L × 1")
        // A scanner broadcast goes the same way as a typed barcode.
        app.sendBroadcast(
            Intent("com.garleza.pos.SCAN")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.symbol.datawedge.data_string", BREAD)
        )
        // Runs the main looper so the broadcast is delivered before the test waits for its line.
        shadowOf(Looper.getMainLooper()).idle()
        waitForText("White bread 700g × 1")

        click("Complete sale")
        // Completing the sale first creates it; a tender is chosen only once the Created message
        // shows.
        waitForMessage("Created ")
        click("Cash")
        waitForMessage("Collected CASH payment. Sale is PAID.")

        // Looks up the sale through this test's own terminal.
        val sale = standInSale()
        assertEquals("PAID", sale.status.name)
        // Lines keep the order they were added in: the typed milk first, then the broadcast bread.
        assertEquals(listOf(5001L, 5002L), sale.lines.map { it.itemId })
    }

    @Test
    fun aWalletRequestStaysPendingUntilCancelled() {
        lookUp(MILK)
        waitForText("Fresh milk 1L × 1")
        click("Complete sale")
        waitForMessage("Created ")
        // Matches the phone field by its text, a combination only that field has.
        val phone = hasSetTextAction() and hasText("Customer phone for wallet or mobile money")
        // The field can sit outside the composed part of the lazy list, so it is scrolled into
        // view before it is matched.
        list.performScrollToNode(phone)
        compose.onNode(phone).performTextReplacement("+26876000001")
        click("Wallet")
        waitForMessage("Payment request sent to the customer. Sale is OPEN.")
        // The wallet tender stays PENDING at the backend while the sale remains OPEN.
        assertEquals("PENDING", standInSale().tenders.single().status.name)

        click("Cancel")
        waitForMessage("Customer payment request cancelled.")
        // Cancelling leaves the same single tender, now VOIDED.
        assertEquals("VOIDED", standInSale().tenders.single().status.name)
    }

    @Test
    fun anUnknownBarcodeShowsItsMessageAndAddsNothing() {
        // A barcode the backend has no item for.
        lookUp("0000000000000")
        waitForMessage("No active item matched 0000000000000.")
        // Every line row contains ' × ', so no node with it means no line was added.
        assertTrue(compose.onAllNodesWithText(" × ", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aLineIsRemovedOnlyAfterAnApprovedOverride() {
        lookUp(MILK)
        waitForText("Fresh milk 1L × 1")
        click("Remove")
        // The backend keeps overrides from earlier tests in the class; this count marks where this
        // test's overrides begin.
        val overrides = backend.overrides().size

        // A PIN the backend refuses; the line must still be there afterwards.
        approve(pin = "0000")
        waitForText("Supervisor credentials were not accepted")
        compose.onNodeWithText("Fresh milk 1L × 1").assertExists()

        approve(pin = "2468")
        // Waits up to 20 seconds for the line to disappear after the approved override.
        compose.waitUntil(20_000) {
            compose.onAllNodesWithText("Fresh milk 1L × 1").fetchSemanticsNodes().isEmpty()
        }
        // Only this test's overrides, in order: the refused attempt, then the approved one.
        assertEquals(listOf(false, true), backend.overrides().drop(overrides).map { it.approved })
    }

    /** This test's sale at the stand-in: each test binds a terminal of its own. */
    private fun standInSale() = runBlocking { container.posRepository.activeBinding.first() }!!
        .externalTerminalId.let { terminalId -> backend.sales().single { it.terminalId == terminalId } }

    /**
     * The checkout screen's lazy list, found as the node with a scroll-to-index action.
     */
    private val list get() = compose.onNode(hasScrollToIndexAction())

    /**
     * Fills the removal dialog with a supervisor name and the given PIN, then submits it.
     */
    private fun approve(pin: String) {
        waitForText("Approve Removal")
        compose.onNode(hasSetTextAction() and hasText("Supervisor username or badge"))
            .performTextReplacement("thandi.supervisor")
        compose.onNode(hasSetTextAction() and hasText("Override PIN")).performTextReplacement(pin)
        compose.onNodeWithText("Approve Removal").performClick()
    }

    private fun lookUp(barcode: String) {
        compose.onNode(hasSetTextAction() and hasText("Barcode")).performTextReplacement(barcode)
        click("Look up")
    }

    /**
     * A lazy list composes only the items near the viewport, so the target is scrolled into view
     * before it is looked up and clicked.
     */
    private fun click(text: String) {
        list.performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    /** Messages show at the top of the screen. */
    private fun waitForMessage(text: String) {
        // Scrolls back to the first item, where messages are shown, before waiting for one.
        list.performScrollToIndex(0)
        waitForText(text)
    }

    /**
     * Polls for up to 20 seconds for any node containing the text; a timeout fails the test.
     */
    private fun waitForText(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    companion object {
        private const val MILK = "6001234500017"
        private const val BREAD = "6001234500024"
        /**
         * The lane is incremented before use, so the first enrollment takes lane 11. "%02d"
         * zero-pads only single digits, and from 11 on the value is unchanged.
         */
        private var lane = 10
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
