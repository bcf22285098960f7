/*
 * Checks that the capabilities screen shows live figures from the repository and lists its module
 * cards. The single test has no backend. It seeds the database through the repository with demo
 * data, an accepted enrollment, a cashier and an open session, then composes the screen. It then
 * creates a sale and waits for the open-sales figure to move from 0 to 1, which shows the screen
 * follows repository changes after its first frame. Finally it scrolls each module title into
 * view.
 */
package com.garleza.pos.ui.screens.capabilities

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.PosApplication
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.model.ActivatedTerminal
import com.garleza.pos.ui.theme.Emali2PosTheme
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CapabilitiesScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun modulesShowTheCardsAndFollowTheDashboard() {
        // Unlike the other screen tests, there is no setup method: all preparation sits inside the
        // one test.
        val container = ApplicationProvider.getApplicationContext<PosApplication>().container
        // The database is a process-wide singleton: start from an empty one.
        runBlocking(Dispatchers.IO) { container.database.clearAllTables() }
        val repository = container.posRepository
        runBlocking {
            repository.seedDemoDataIfNeeded()
            // Accepts an enrollment directly, with no activation code exchange. Its terminal code
            // T-07 is the value the Terminal figure must show.
            repository.acceptTerminalEnrollment(
                ActivatedTerminal(UUID.randomUUID().toString(), "T-07", 101, 1001, "01", configurationVersion = 1, activatedAt = "2025-01-02T08:00:00Z"),
                "device-1",
                "Robolectric",
            )
            repository.setCashierIdentity("Thandi")
            // Opens a session with a float of 100 after the cashier is set.
            repository.openSession(BigDecimal("100"))
        }
        val app = ApplicationProvider.getApplicationContext<PosApplication>()
        // Robolectric launches only activities its package manager knows of, so ComponentActivity
        // is registered first.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { Emali2PosTheme { CapabilitiesScreen() } } }

        waitForFigure("Terminal", "T-07")
        // No sale exists yet, so the figure must read exactly 0.
        waitForFigure("Open sales", "0")

        runBlocking {
            // A single one-line sale, created while the screen is already showing.
            repository.createSale(listOf(PosSaleDraftLine(itemName = "Bread", quantity = BigDecimal.ONE, unitPrice = BigDecimal("12.50"))))
        }
        // The figure has to change to 1 without the screen being relaunched.
        waitForFigure("Open sales", "1")
        // The alias is checked only after the sale exists.
        waitForFigure("Alias", "PNP-MBB-001")

        // Cards can lie below the fold. Each title is scrolled into view inside the screen's
        // scrollable container before it is asserted displayed.
        listOf(
            "Omnichannel and store pickup",
            "Inventory automation and supply chain",
            "CRM and loyalty",
            "Loyalty cards and member identity",
            "Promotions and offer logic",
            "Rewards and cashback engine",
            "Forecasting and labor intelligence",
            "Specialized workflow tools",
        ).forEach { title ->
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(title))
            compose.onNodeWithText(title).assertIsDisplayed()
        }
    }

    /**
     * Matches a node whose text equals the value and that has a sibling showing the label, which
     * ties a figure to its label. It polls for up to 10 seconds and throws if no such node
     * appears.
     */
    private fun waitForFigure(label: String, value: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(value) and hasAnySibling(hasText(label))).fetchSemanticsNodes().isNotEmpty()
    }
}
