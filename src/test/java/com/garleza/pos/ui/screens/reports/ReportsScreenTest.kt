/*
 * Tests the Reports tab of the full app after a shift with three sales has been closed. Setup
 * resets the view model factory's static instance and signs in. It then builds the shift through
 * onWorker and launches MainActivity on the Reports tab. The tests check the summary rows and
 * generate a close pack, following its share chooser to the CSV and PDF files in the cache. They
 * also reject a counted cash that does not parse, and flip the backend's tamperCloseOfDayPacks
 * flag to see a signed pack refused and then verified.
 */
package com.garleza.pos.ui.screens.reports

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.garleza.pos.MainActivity
import com.garleza.pos.PosApplication
import com.garleza.pos.StandIns
import com.garleza.pos.data.repository.PosSaleDraftLine
import com.garleza.pos.model.PosTenderType
import com.garleza.pos.model.RefundLineRequest
import com.garleza.pos.onWorker
import com.garleza.pos.stubs.pdf.PdfDocumentStandIn
import java.io.File
import java.math.BigDecimal
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * The Reports tab after a closed shift on a terminal enrolled with the POS back-end stand-in: milk
 * 37.00 paid, bread 16.99 paid then refunded, milk 18.50 left open. The screen is tall enough for
 * every item of its list to be composed. PdfDocument has no native side under Robolectric (its
 * startPage throws "document is closed!"), so the PdfDocument stand-in takes that part: the PDF's
 * bytes are the stand-in's and are not checked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h4000dp", shadows = [PdfDocumentStandIn::class])
class ReportsScreenTest {
    /**
     * An empty rule: MainActivity is launched in setup, and the rule's finders search it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<PosApplication>()
    /**
     * The folder where close packs are expected to be written, read back below through the
     * provider's path mapping.
     */
    private val reportsDir get() = File(app.cacheDir, "reports")
    /**
     * Set in withClosedShift from the enrollment; the first test expects to find it on screen.
     */
    private lateinit var terminalCode: String

    @Before
    fun closedShiftWithSales() {
        // AndroidViewModelFactory keeps the first Application it saw in a static; each test has its own.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        // Sign-in comes before the shift is built, since enrollment uses the backend.
        standIns.signIn(app.container.oidcSessionManager)
        // The suspend setup runs through onWorker and completes before the activity is launched.
        onWorker { withClosedShift() }
        ActivityScenario.launch(MainActivity::class.java)
        // Several nodes read Reports; [0] is clicked to open the tab.
        compose.onAllNodesWithText("Reports")[0].performClick()
        waitForText("Close-of-day summary")
    }

    private suspend fun withClosedShift() {
        val container = app.container
        // The tables are cleared here, inside the worker call, before anything is enrolled.
        container.database.clearAllTables()
        // ++lane makes the first test's lane R1. The lane is not padded, so the values run R1, R2,
        // R3.
        terminalCode = container.terminalEnrollmentManager.enroll(backend.issueActivationCode(1001, "R${++lane}")).terminalCode
        val repository = container.posRepository
        repository.setCashierIdentity("Thandi")
        repository.openSession(BigDecimal("100.00"))
        // 2 × 18.50 = 37.00, collected in full below.
        val milk = repository.createSale(listOf(line(5001, "Fresh milk 1L", "2", "18.50")))
        repository.collectSale(milk.sale.localSaleId, PosTenderType.CASH, BigDecimal("37.00"))
        val bread = repository.createSale(listOf(line(5002, "White bread 700g", "1", "16.99")))
        repository.collectSale(bread.sale.localSaleId, PosTenderType.CASH, BigDecimal("16.99"))
        // Refunds the bread in full, one unit of item 5002.
        repository.refundSale(bread.sale.localSaleId, BigDecimal("16.99"), listOf(RefundLineRequest(5002, BigDecimal.ONE)), "Stale")
        // A milk sale that is left uncollected, so it stays outstanding.
        repository.createSale(listOf(line(5001, "Fresh milk 1L", "1", "18.50")))
        // The counted cash is the float plus the cash taken, less the refund: 100.00 + 37.00 +
        // 16.99 − 16.99 = 137.00.
        repository.closeSession(BigDecimal("137.00"))
    }

    @Test
    fun theSummaryMatchesTheSalesAndTheClosePackIsSharedAsCsvAndPdf() {
        waitForText(terminalCode)
        compose.onNodeWithText("Pick n Pay Mbabane The Crescent").assertExists()
        assertRow("Sales", "3")
        // Gross counts all three sales: 37.00 + 16.99 + 18.50 = 72.49.
        assertRow("Gross sales", "SZL 72.49")
        // Paid still includes the bread that was later refunded: 37.00 + 16.99 = 53.99.
        assertRow("Paid", "SZL 53.99")
        assertRow("Refunded", "SZL 16.99")
        // Outstanding is the single open sale of 18.50.
        assertRow("Outstanding", "SZL 18.50")

        compose.onNodeWithText("Supervisor name").performTextInput("Thandi Mamba")
        // Entered as 137; the CSV is expected to show it as SZL 137.00.
        compose.onNodeWithText("Counted cash").performTextInput("137")
        compose.onNodeWithText("Sign-off reason").performTextInput("End of day")
        compose.onNodeWithText("Generate close pack").performClick()
        waitForText("Close-of-day pack generated")

        // nextStartedActivity removes the intent it returns, which the final check relies on.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // The destructuring takes the CSV's URI first and the PDF's second.
        val (csvUri, pdfUri) = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Both URIs are served by the one provider authority.
        assertEquals(listOf("com.garleza.pos.fileprovider"), listOf(csvUri.authority, pdfUri.authority).distinct())
        // The provider serves cacheDir/reports under "reports" (res/xml/file_paths.xml); Robolectric
        // cannot open its descriptors on Java 17, so the files are read where the paths map.
        val (csvFile, pdfFile) = listOf(csvUri, pdfUri).map { File(reportsDir, it.path!!.removePrefix("/reports/")) }
        assertEquals(listOf("csv", "pdf"), listOf(csvFile.extension, pdfFile.extension))
        val csv = csvFile.readText()
        // Each row must match a whole line of the CSV; assertTrue reports the missing row as its
        // message.
        listOf(
            "Header,Terminal,\"$terminalCode\"",
            "Close,Counted Cash,SZL 137.00",
            "Close,Gross Sales,SZL 72.49",
            "Close,Paid Sales,SZL 53.99",
            "Close,Refunded Sales,SZL 16.99",
            "Close,Outstanding Sales,SZL 18.50",
            "Sign-Off,Supervisor,\"Thandi Mamba\"",
        ).forEach { row -> assertTrue(row, row in csv.lines()) }
        // Only the PDF's existence is checked, since its bytes come from PdfDocumentStandIn.
        assertTrue(pdfFile.isFile)

        // Shared once: the package was cleared, so nothing is started again.
        compose.waitForIdle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aCountedCashThatIsNotANumberShowsItsMessageAndWritesNothing() {
        compose.onNodeWithText("Supervisor name").performTextInput("Thandi Mamba")
        // The comma decimal and the trailing currency make this value fail to parse.
        compose.onNodeWithText("Counted cash").performTextInput("137,00 SZL")
        compose.onNodeWithText("Generate close pack").performClick()
        waitForText("Enter a valid counted cash amount")

        // isNullOrEmpty covers both a missing folder, where listFiles returns null, and an empty
        // one.
        assertTrue(reportsDir.listFiles().isNullOrEmpty())
        // Nothing was shared.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aSignedPackFromTheStandInShowsAsVerifiedATamperedOneAsRefused() {
        // The flag lives on the class-wide backend; the test itself sets it back to false further
        // down.
        backend.tamperCloseOfDayPacks = true
        compose.onNodeWithText("Refresh signed pack").performClick()
        waitForText("The close pack signature does not verify")
        // The refused pack leaves no verified pack shown.
        compose.onNodeWithText("No verified pack").assertExists()

        backend.tamperCloseOfDayPacks = false
        compose.onNodeWithText("Refresh signed pack").performClick()
        waitForText("verified and cached")
        compose.onNodeWithText("Verified").assertExists()
        // The verified pack reports the closing cash counted when the shift was closed in setup.
        assertRow("Closing cash", "SZL 137.00")
    }

    /**
     * Amounts arrive as strings so that each BigDecimal keeps its exact decimal digits.
     */
    private fun line(itemId: Long, name: String, quantity: String, unitPrice: String) =
        PosSaleDraftLine(itemId = itemId, itemName = name, quantity = BigDecimal(quantity), unitPrice = BigDecimal(unitPrice))

    /**
     * Polls for up to 15 seconds for any node containing the text; a timeout fails the test.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** The value shown right after the label, in screen order. */
    private fun assertRow(label: String, value: String) {
        // Reads the unmerged tree, where a label and its value stay separate text nodes, and
        // flattens their texts in screen order.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        // If the label is missing, indexOf gives −1 and +1 picks index 0, the screen's first text.
        // An empty list gives null. The label is the failure message.
        assertEquals(label, value, texts.getOrNull(texts.indexOf(label) + 1))
    }

    companion object {
        private val standIns = StandIns()
        private val backend = standIns.backend
        /**
         * The lane counter lives in the companion, so it keeps counting across tests and no two
         * tests in the class enroll the same lane.
         */
        private var lane = 0

        @BeforeClass
        @JvmStatic
        fun startStandIns() = standIns.start()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = standIns.stop()
    }
}
