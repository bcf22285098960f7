/*
 * Drives a full OIDC sign-in through MainActivity under Robolectric, with the test acting as the
 * browser and the oidc object from StandIns issuing codes and tokens. The companion starts
 * StandIns once for the class. It also supplies the browser package that an application-lifecycle
 * callback installs before PosApplication.onCreate. Each test launches MainActivity signed out and
 * signs in through signInThroughTheBrowser. It then checks the session manager's state, the
 * shell's text, the API client and the WorkManager queue. The refusal flag on oidc outlives each
 * test instance, so it is reset after every test.
 */
package com.garleza.pos.auth

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.content.pm.PackageInfoBuilder
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.ApplicationStage
import androidx.work.WorkManager
import com.garleza.pos.MainActivity
import com.garleza.pos.PosApplication
import com.garleza.pos.StandIns
import com.garleza.pos.model.ActivatedTerminal
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Sign-in through the shell against the OIDC stand-in. The test plays the browser: AppAuth's own
 * activities hand the redirect back to MainActivity, whose code does the rest.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OidcSessionManagerTest {
    companion object {
        /**
         * The acceptToken callback reads standIns only when it is called, after initialization,
         * and accepts an access token only when oidc reports it valid.
         */
        private val standIns: StandIns = StandIns(acceptToken = { standIns.oidc.isValidAccessToken(it) })
        private val oidc get() = standIns.oidc

        @BeforeClass
        @JvmStatic
        fun startStandIns() = standIns.start()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = standIns.stop()

        /**
         * Registers a package with one signature and an activity whose filter matches VIEW intents
         * in the default and browsable categories for http and https, which is what resolving a
         * browser by intent looks for; AppAuth picks its browser from what this leaves installed.
         */
        private fun installBrowser(app: Application) {
            val browser = ComponentName("org.example.browser", "org.example.browser.BrowserActivity")
            shadowOf(app.packageManager).apply {
                installPackage(
                    PackageInfoBuilder.newBuilder().setPackageName(browser.packageName).build()
                        .apply { signatures = arrayOf(Signature("00")) },
                )
                addActivityIfNotPresent(browser)
                addIntentFilterForActivity(
                    browser,
                    IntentFilter(Intent.ACTION_VIEW).apply {
                        addCategory(Intent.CATEGORY_DEFAULT)
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        addDataScheme("http")
                        addDataScheme("https")
                    },
                )
            }
        }
    }

    init {
        // AppAuth picks its browser when the container builds the session manager, in
        // PosApplication.onCreate, which the compose rule (through Espresso) may already bring
        // about before @Before: the browser is installed just before.
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback { app, stage ->
            if (stage == ApplicationStage.PRE_ON_CREATE) installBrowser(app)
        }
    }

    /**
     * An empty compose rule launches nothing itself: MainActivity comes from ActivityScenario, and
     * the rule only finds its composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var activity: MainActivity
    /**
     * Read through the launched activity, so it is usable only after launchSignedOut has set
     * activity.
     */
    private val container get() = (activity.application as PosApplication).container

    /**
     * Every test starts from the shell showing Signed out; onActivity hands back the created
     * instance that shadowOf and container use.
     */
    @Before
    fun launchSignedOut() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        compose.onNodeWithText("Signed out").assertExists()
    }

    /**
     * oidc is shared by every test in the class, so a refusal set by one test would otherwise
     * carry into the next.
     */
    @After
    fun acceptTokensAgain() {
        oidc.refuseTokens = false
    }

    @Test
    fun signInGivesATokenTheApiAcceptsAndSchedulesSyncThenSignOutClearsIt() {
        // A bound terminal stays on Home: the test's composition would resume the shell's
        // navigation to TerminalBinding off the main thread.
        runBlocking {
            container.posRepository.acceptTerminalEnrollment(
                ActivatedTerminal(
                    "5f0c1d7e-0000-4000-8000-000000000001", "T-01", 101L, 1001L, "LANE-1",
                    configurationVersion = 1L, activatedAt = "2025-01-02T08:00:00Z",
                ),
                "dev-1",
                "Robolectric",
            )
        }
        signInThroughTheBrowser()

        // The whole state value is compared, so it must be AUTHENTICATED with its other fields at
        // their defaults.
        assertEquals(OidcSessionState(OidcSessionStatus.AUTHENTICATED), container.oidcSessionManager.sessionState.value)
        compose.onNodeWithText("Signed in").assertExists()
        assertEquals(101L, runBlocking { container.apiClient.getBootstrap(null) }.organizationId)
        // Exactly one work entry under the unique sync name shows sign-in enqueued the immediate
        // sync once.
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("emali2-pos-immediate-sync").get().size)

        compose.onNodeWithContentDescription("Sign out").performClick()
        compose.onNodeWithText("Signed out").assertExists()
        assertEquals(OidcSessionStatus.UNAUTHENTICATED, container.oidcSessionManager.sessionState.value.status)
        // After sign-out the client throws UnauthenticatedException; assertThrows takes a plain
        // lambda, hence runBlocking inside it.
        assertThrows(UnauthenticatedException::class.java) { runBlocking { container.apiClient.getBootstrap(null) } }
    }

    @Test
    fun aRefusedTokenExchangeLeavesErrorWithItsMessage() {
        // oidc refuses the token exchange, so sign-in gets through the redirect but ends in ERROR
        // with no sync work enqueued.
        oidc.refuseTokens = true
        signInThroughTheBrowser()

        assertEquals(
            OidcSessionState(OidcSessionStatus.ERROR, "The sign-in code was refused."),
            container.oidcSessionManager.sessionState.value,
        )
        compose.onNodeWithText("The sign-in code was refused.").assertExists()
        assertEquals(0, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("emali2-pos-immediate-sync").get().size)
    }

    /**
     * Taps Sign in, then does what the browser and Android would: AppAuth's management activity
     * opens the browser on the authorization request, the stand-in answers it, the redirect reaches
     * RedirectUriReceiverActivity, and the management activity's result goes back to MainActivity.
     * AppAuth answers on the main looper, which the waits turn.
     */
    private fun signInThroughTheBrowser() {
        compose.onNodeWithText("Sign in").performClick()
        // Sign in makes MainActivity start AppAuth's authorization intent for result; the peek
        // waits without taking it, and the next line takes it so the result can be matched to it
        // later.
        awaitMainLooper { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val authorization = shadowOf(activity).nextStartedActivityForResult.intent
        // setup runs create, start and resume, during which the management activity starts the
        // browser on the authorization request URI read next.
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, authorization).setup()
        val browserRequest = shadowOf(management.get()).nextStartedActivity.data.toString()
        management.pause().stop()

        // oidc answers the request as the browser would follow it and returns the redirect URI as
        // a string.
        val redirect = Uri.parse(oidc.authorize(browserRequest))
        // Only created: on create the receiver forwards the redirect to the management activity,
        // read back from its started activities.
        val receiver = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).create()
        // Delivering that intent and bringing the management activity back to the front lets it
        // handle the response and set its result.
        management.newIntent(shadowOf(receiver.get()).nextStartedActivity).restart().resume()

        val result = shadowOf(management.get())
        // The result must be matched to the exact intent MainActivity started, which is why that
        // intent was taken from the shadow earlier.
        shadowOf(activity).receiveResult(authorization, result.resultCode, result.resultIntent)
        // The code exchange finishes asynchronously, so the wait ends once the state leaves
        // LOADING, whether AUTHENTICATED or ERROR.
        awaitMainLooper { container.oidcSessionManager.sessionState.value.status != OidcSessionStatus.LOADING }
    }

    /**
     * Polls for up to 10,000 ms, running queued main-looper tasks before each check; waitUntil
     * fails the test if the condition never holds.
     */
    private fun awaitMainLooper(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
}
