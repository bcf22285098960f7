package com.garleza.pos

import android.net.Uri
import android.os.Looper
import com.garleza.pos.auth.OidcSessionManager
import com.garleza.pos.stubs.api.PosBackendStandIn
import com.garleza.pos.stubs.oidc.OidcStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import org.robolectric.Shadows.shadowOf

/**
 * The POS API and sign-in stand-ins of one test class: started from its @BeforeClass with the app's
 * settings pointed at them, stopped from its @AfterClass.
 */
class StandIns(acceptToken: (String) -> Boolean = { true }) {
    val backend = PosBackendStandIn(acceptToken = acceptToken)
    lateinit var oidc: OidcStandIn

    fun start() {
        oidc = OidcStandIn.start().apply { trustIt() }
        System.setProperty("pos.oidcIssuer", oidc.issuer)
        System.setProperty("pos.apiBaseUrl", backend.start())
    }

    fun stop() {
        backend.stop()
        oidc.stop()
        System.clearProperty("pos.apiBaseUrl")
        System.clearProperty("pos.oidcIssuer")
    }

    /** Plays the browser's part of the code flow against the OIDC stand-in; the app's session manager exchanges the code. */
    fun signIn(sessionManager: OidcSessionManager) {
        val request = AuthorizationRequest.Builder(
            AuthorizationServiceConfiguration(
                Uri.parse("${oidc.issuer}/protocol/openid-connect/auth"),
                Uri.parse("${oidc.issuer}/protocol/openid-connect/token"),
            ),
            BuildConfig.OIDC_CLIENT_ID,
            "code",
            Uri.parse("com.garleza.pos:/oauth2redirect"),
        ).build()
        val redirect = Uri.parse(oidc.authorize(request.toUri().toString()))
        val result = AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent()
        check(onWorker { sessionManager.completeAuthorization(result) })
    }
}

/** Runs off the main thread, where Room refuses to run, while the main looper turns (AppAuth answers on it). */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> onWorker(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return result.getCompleted()
}
