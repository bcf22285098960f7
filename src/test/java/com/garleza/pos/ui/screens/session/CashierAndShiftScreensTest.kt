/*
 * Drives ShiftScreen and CashierSignInScreen under Robolectric, using the real application
 * container and a backend from StandIns that the class starts once. showShiftRoutes hosts both
 * routes on a bare ComponentActivity, starting at ShiftOpen. The first test binds a cashier
 * through the sign-in route, then checks the text on screen and the value the repository stored.
 * The second test signs in, enrolls the terminal and books a cash sale through the repository. It
 * then closes one shift balanced and closes a short one, first with a refused supervisor PIN and
 * then with an accepted one. Each action is followed by awaitText, because repository and backend
 * work finishes off the UI thread.
 */
package com.garleza.pos.ui.screens.session

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.PosApplication
import com.garleza.pos.StandIns
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.onWorker
import com.garleza.pos.ui.navigation.PosDestination
import java.math.BigDecimal
import kotlinx.coroutines.flow.first
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The cashier and shift screens as the ShiftOpen and CashierSignIn routes show them, on the app's own container. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PosApplication::class, qualifiers = "w600dp-h2400dp")
// Conscrypt's EC parameters break the JDK's TLS, which AppAuth uses to reach the sign-in stand-in.
@ConscryptMode(ConscryptMode.Mode.OFF)
class CashierAndShiftScreensTest {
    /**
     * An empty rule launches no activity itself, so showShiftRoutes launches one through
     * ActivityScenario and sets the content on it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each access reads the application of the test that is running rather than one
     * captured when the field was built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<PosApplication>()

    @Test
    fun cashierIsReachedFromTheShiftScreenSavedAndShownAndABlankNameIsRefused() {
        showShiftRoutes()
        // hasClickAction picks the clickable entry that carries the title, not some other node
        // that shows the same text.
        compose.onNode(hasText(PosDestination.CashierSignIn.title) and hasClickAction()).performClick()

        // Three spaces check that a whitespace-only name is refused, not only an empty one.
        compose.onNodeWithText("Cashier name").performTextReplacement("   ")
        compose.onNodeWithText("Bind active cashier").assertIsNotEnabled()
        compose.onNodeWithText("Cashier name").performTextReplacement("Nomsa")
        compose.onNodeWithText("Optional cashier id").performTextReplacement("42")
        compose.onNodeWithText("Bind active cashier").performClick()

        // The save goes through the repository asynchronously, so the confirmation text is awaited
        // before any counts are taken.
        awaitText("Cashier saved for this terminal.")
        // The field, the card title and the cashier figure; the field and the profile id figure.
        compose.onAllNodesWithText("Nomsa").assertCountEquals(3)
        compose.onAllNodesWithText("42").assertCountEquals(2)
        // first() takes the flow's current value off the main thread. If no cashier was stored, ?.
        // gives null and the assertion fails.
        assertEquals("Nomsa", onWorker { app.container.posRepository.activeCashier.first()?.cashierName })
    }

    @Test
    fun shiftClosesDirectlyOnAnEvenCountAndOnlyWithAnApprovedOverrideOnAShortOne() {
        val container = app.container
        // The sign-in, the enrollment and the cashier "Thandi" are all set before the screen is
        // composed, so the shift screen starts from that state.
        standIns.signIn(container.oidcSessionManager)
        onWorker {
            container.terminalEnrollmentManager.enroll("ABCD2345EFGH")
            container.posRepository.setCashierIdentity("Thandi")
        }
        showShiftRoutes()

        // 100.00 becomes the opening float and the base of expected cash.
        compose.onNodeWithText("Opening float").performTextReplacement("100.00")
        compose.onNode(hasText("Open shift") and hasClickAction()).performClick()
        awaitText("Shift open")
        onWorker {
            // The sale is made and paid through the repository, not the UI: one line of 1 × 25.00,
            // collected in cash for exactly 25.00.
            val sale = container.posRepository.createSale(
                listOf(PosSaleDraftLine(itemId = 5004, itemName = "Bananas per kg", quantity = BigDecimal.ONE, unitPrice = BigDecimal("25.00"))),
            )
            container.posRepository.collectSale(sale.sale.localSaleId, PosTenderType.CASH, BigDecimal("25.00"))
        }
        // Expected cash is 100.00 float + 25.00 cash sale = 125.00.
        awaitText("SZL 125.00")
        compose.onNodeWithText("Counted cash").performTextReplacement("125.00")
        compose.onNode(hasText("Close shift") and hasClickAction()).performClick()
        awaitText("No open shift")
        assertEquals(0, compose.onAllNodes(hasText("Supervisor Approval Required")).fetchSemanticsNodes().size)

        compose.onNode(hasText("Open shift") and hasClickAction()).performClick()
        awaitText("Shift open")
        // Expected cash here is 100.00, as the evidence string checked at the end shows. A count
        // of 90.00 gives a variance of -10.00, which needs approval.
        compose.onNodeWithText("Counted cash").performTextReplacement("90.00")
        approveShortCloseWithPin("1111")
        // A refused PIN must leave the shift open, as the next line checks.
        awaitText("Supervisor credentials were not accepted")
        compose.onNodeWithText("Shift open").assertExists()

        approveShortCloseWithPin("2468")
        awaitText("closed with supervisor approval.", substring = true)
        compose.onNodeWithText("No open shift").assertExists()
        // The backend records one override per attempt, in order: the refused one, then the
        // approved one. The balanced close adds none.
        assertEquals(
            listOf("CLOSE_SHIFT_VARIANCE" to false, "CLOSE_SHIFT_VARIANCE" to true),
            backend.overrides().map { it.actionType to it.approved },
        )
        // One variance per closed session: 0.00 for the first and -10.00 for the second. toSet
        // ignores their order, and a missing variance would appear as "null".
        assertEquals(setOf("0.00", "-10.00"), backend.sessions().map { it.variance?.toPlainString() }.toSet())
        // Both local override events carry the same figures, so distinct() leaves one snapshot:
        // 100.00 expected, 90.00 counted, -10.00 variance.
        val evidence = onWorker { container.database.overrideEventDao().observeRecentOverrides().first() }
            .map { it.basketSnapshot }.distinct()
        assertEquals(listOf("expected:100.00|counted:90.00|variance:-10.00"), evidence)
    }

    /**
     * Opens the approval dialog through Close shift and submits the credentials. The caller waits
     * for whichever outcome it expects.
     */
    private fun approveShortCloseWithPin(pin: String) {
        compose.onNode(hasText("Close shift") and hasClickAction()).performClick()
        compose.onNodeWithText("Supervisor username or badge").performTextReplacement("thandi.supervisor")
        compose.onNodeWithText("Override PIN").performTextReplacement(pin)
        compose.onNodeWithText("Approve close").performClick()
    }

    /** The two routes as PosNavHost registers them, on a plain activity. */
    private fun showShiftRoutes() {
        // Robolectric's package manager must know the activity before ActivityScenario can resolve
        // and launch it.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity ->
            activity.setContent {
                val navController = rememberNavController()
                NavHost(navController, startDestination = PosDestination.ShiftOpen.route) {
                    composable(PosDestination.ShiftOpen.route) { ShiftScreen(navController) }
                    composable(PosDestination.CashierSignIn.route) { CashierSignInScreen() }
                }
            }
        }
    }

    /**
     * Polls the semantics tree for up to 20 seconds and throws on timeout. By default the whole
     * text must match, and substring = true relaxes that.
     */
    private fun awaitText(text: String, substring: Boolean = false) {
        compose.waitUntil(20_000) {
            compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    companion object {
        /**
         * These live for the whole class: started before the first test and stopped after the
         * last. Records on backend therefore build up across this class's tests.
         */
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
