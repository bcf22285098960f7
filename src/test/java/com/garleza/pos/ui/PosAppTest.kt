/*
 * Launches MainActivity under Robolectric and walks the home screen of a bound, signed-out
 * terminal with an open shift. Class setup points the API and OIDC addresses at a loopback port
 * before the compose rule starts the activity. The test seeds demo data, binds the terminal to
 * store 1001, sets the cashier and opens a float. It then checks the home labels and navigates
 * through the Device setup tile and back to Home.
 */
package com.garleza.pos.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.garleza.pos.MainActivity
import com.garleza.pos.PosApplication
import com.garleza.pos.model.ActivatedTerminal
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PosAppTest {
    companion object {
        /**
         * Runs once before the compose rule launches the activity, so these properties are already
         * set when the app starts for the test.
         */
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtLoopback() {
            // Nothing listens there: signed out, the app runs offline on the demo stores it seeds.
            System.setProperty("pos.apiBaseUrl", "http://127.0.0.1:9")
            System.setProperty("pos.oidcIssuer", "https://127.0.0.1:9/realms/pos")
        }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeShowsTheBoundStoreAndATileOpensItsRoute() {
        // The repository comes from the running activity's application, so the data written below
        // is the same data the composed screens read.
        val repository = (compose.activity.application as PosApplication).container.posRepository
        runBlocking {
            repository.seedDemoDataIfNeeded()
            // Binding to store 1001 after seeding lets the home screen show that seeded store's
            // name and currency.
            repository.acceptTerminalEnrollment(
                ActivatedTerminal(
                    terminalId = "5f0c1d7e-0000-4000-8000-000000000001",
                    terminalCode = "T-01",
                    organizationId = 101L,
                    storeId = 1001L,
                    laneCode = "LANE-1",
                    configurationVersion = 1L,
                    activatedAt = "2025-01-02T08:00:00Z",
                ),
                "dev-1",
                "Robolectric",
            )
            repository.setCashierIdentity("Thandi", 7L)
            repository.openSession(BigDecimal("100"))
        }

        // The screen fills asynchronously, so the test waits up to 10 s for the store name before
        // checking the other labels.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Pick n Pay Mbabane The Crescent").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("T-01").assertExists()
        compose.onNodeWithText("Thandi").assertExists()
        // The float of 100 appears with the store's currency code and two decimals.
        compose.onNodeWithText("SZL 100.00").assertExists()
        compose.onNodeWithText("Signed out").assertExists()

        // Settings is absent until the Device setup tile opens its route. The tile sits in a
        // scrollable container, so it is scrolled into view before the click.
        assertTrue(compose.onAllNodesWithText("Settings").fetchSemanticsNodes().isEmpty())
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Device setup"))
        compose.onNodeWithText("Device setup").performClick()
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Settings").fetchSemanticsNodes().isNotEmpty())

        // The match is narrowed to a node that has both the Home text and a click action, so the
        // click lands on the navigation control.
        compose.onNode(hasText("Home") and hasClickAction()).performClick()
        compose.waitForIdle()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("EXECUTIVE OVERVIEW"))
        compose.onNodeWithText("EXECUTIVE OVERVIEW").assertExists()
    }
}
