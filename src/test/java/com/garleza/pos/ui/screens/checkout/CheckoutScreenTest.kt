package com.garleza.pos.ui.screens.checkout

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.MainActivity
import com.garleza.pos.PosApplication
import com.garleza.pos.hardware.BroadcastScannerConfiguration
import com.garleza.pos.stubs.api.PosBackendStandIn
import com.garleza.pos.stubs.oidc.OidcStandIn
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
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

/** Checkout through the shell, on a bound terminal with an open shift at the POS API stand-in. */
@RunWith(RobolectricTestRunner::class)
class CheckoutScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<PosApplication>()
    private val container get() = app.container

    @Before
    fun boundTerminalWithAnOpenShift() {
        // The database is a process-wide singleton: every test starts from an empty one.
        runBlocking(Dispatchers.IO) { container.database.clearAllTables() }
        signIn()
        runBlocking { bindAndOpenShift() }
        ActivityScenario.launch(MainActivity::class.java)
        // Home has a Checkout tile as well as the bottom bar item; either opens the route.
        compose.onAllNodesWithText("Checkout").onFirst().performClick()
        waitForText("Look up")
    }

    private suspend fun bindAndOpenShift() {
        container.terminalEnrollmentManager.enroll(backend.issueActivationCode(1001, "02"))
        container.posRepository.refreshBootstrap(true)
        container.posRepository.openSession(BigDecimal("100"))
        container.preferencesStore.setBroadcastScannerConfiguration(BroadcastScannerConfiguration(enabled = true))
    }

    @Test
    fun twoScannedItemsMakeASalePaidInCash() {
        lookUp(MILK)
        waitForText("Fresh milk 1L × 1")
        // A scanner broadcast goes the same way as a typed barcode.
        app.sendBroadcast(
            Intent("com.garleza.pos.SCAN")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.symbol.datawedge.data_string", BREAD)
        )
        shadowOf(Looper.getMainLooper()).idle()
        waitForText("White bread 700g × 1")

        click("Complete sale")
        click("Cash")
        waitForText("Collected CASH payment. Sale is PAID.")

        val sale = standInSale()
        assertEquals("PAID", sale.status.name)
        assertEquals(setOf(5001L, 5002L), sale.lines.map { it.itemId }.toSet())
    }

    @Test
    fun aWalletRequestStaysPendingUntilCancelled() {
        lookUp(MILK)
        waitForText("Fresh milk 1L × 1")
        click("Complete sale")
        waitForText("Customer phone for wallet or mobile money")
        compose.onNode(hasSetTextAction() and hasText("Customer phone for wallet or mobile money"))
            .performScrollTo()
            .performTextReplacement("+26876000001")
        click("Wallet")
        waitForText("WALLET · PENDING")
        assertEquals("PENDING", standInSale().tenders.single().status.name)

        click("Cancel")
        waitForText("Customer payment request cancelled.")
        assertEquals("CANCELLED", standInSale().tenders.single().status.name)
    }

    @Test
    fun anUnknownBarcodeShowsItsMessageAndAddsNothing() {
        lookUp("0000000000000")
        waitForText("No active item matched 0000000000000.")
        assertTrue(compose.onAllNodesWithText(" × ", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aLineIsRemovedOnlyAfterAnApprovedOverride() {
        lookUp(MILK)
        waitForText("Fresh milk 1L × 1")
        click("Remove")
        waitForText("Removing a sale line requires a supervisor")

        val overrides = backend.overrides().size
        approve(pin = "0000")
        compose.waitUntil(10_000) { backend.overrides().size > overrides }
        compose.waitForIdle()
        compose.onNodeWithText("Fresh milk 1L × 1").assertExists()

        approve(pin = "2468")
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Fresh milk 1L × 1").fetchSemanticsNodes().isEmpty()
        }
        assertEquals(listOf(false, true), backend.overrides().drop(overrides).map { it.approved })
    }

    /** This test's sale at the stand-in: each test binds a terminal of its own. */
    private fun standInSale() = runBlocking { container.posRepository.activeBinding.first() }!!
        .externalTerminalId.let { terminalId -> backend.sales().single { it.terminalId == terminalId } }

    private fun approve(pin: String) {
        compose.onNode(hasSetTextAction() and hasText("Supervisor username or badge"))
            .performTextReplacement("thandi.supervisor")
        compose.onNode(hasSetTextAction() and hasText("Override PIN")).performTextReplacement(pin)
        compose.onNodeWithText("Approve Removal").performClick()
    }

    private fun lookUp(barcode: String) {
        compose.onNode(hasSetTextAction() and hasText("Barcode")).performTextReplacement(barcode)
        click("Look up")
    }

    private fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Plays the browser's part of the code flow against the OIDC stand-in; the session manager
     * exchanges the code. Its token callback arrives on the main looper, which is idled meanwhile.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun signIn() {
        val request = AuthorizationRequest.Builder(
            AuthorizationServiceConfiguration(
                Uri.parse("${oidc.issuer}/protocol/openid-connect/auth"),
                Uri.parse("${oidc.issuer}/protocol/openid-connect/token"),
            ),
            "YOUR_OIDC_CLIENT_ID",
            "code",
            Uri.parse("com.garleza.pos:/oauth2redirect"),
        ).build()
        val redirect = Uri.parse(oidc.authorize(request.toUri().toString()))
        val result = AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent()
        val signedIn = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
            container.oidcSessionManager.completeAuthorization(result)
        }
        while (!signedIn.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(runBlocking { signedIn.await() })
    }

    companion object {
        private const val MILK = "6001234500017"
        private const val BREAD = "6001234500024"
        private val backend = PosBackendStandIn()
        private lateinit var oidc: OidcStandIn

        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            System.setProperty("pos.apiBaseUrl", backend.start())
            oidc = OidcStandIn.start().apply { trustIt() }
            System.setProperty("pos.oidcIssuer", oidc.issuer)
        }

        @AfterClass
        @JvmStatic
        fun stopStandIns() {
            backend.stop()
            oidc.stop()
            System.clearProperty("pos.apiBaseUrl")
            System.clearProperty("pos.oidcIssuer")
        }
    }
}
