/*
 * Hosts the point-of-sale Compose UI and runs sign-in: a button press builds an authorization
 * intent, the launcher starts it, and its result returns to the session manager, with a successful
 * sign-in scheduling an immediate sync.
 */
package com.garleza.pos

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.garleza.pos.auth.OidcSessionManager
import com.garleza.pos.ui.PosApp
import com.garleza.pos.ui.theme.Emali2PosTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private val oidcSessionManager: OidcSessionManager by lazy {
        (application as PosApplication).container.oidcSessionManager
    }

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches the started state.
     */
    private val authorizationResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        lifecycleScope.launch {
            // Any exception here is swallowed by runCatching, and a false return also leaves sync
            // unscheduled.
            runCatching { oidcSessionManager.completeAuthorization(result.data) }
                .onSuccess { signedIn ->
                    if (signedIn) {
                        (application as PosApplication).container.syncScheduler.scheduleImmediate()
                    }
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as PosApplication).container

        setContent {
            Emali2PosTheme {
                PosApp(
                    sessionState = oidcSessionManager.sessionState,
                    broadcastScanner = container.broadcastBarcodeScanner,
                    onSignIn = ::startSignIn,
                    onSignOut = oidcSessionManager::signOut,
                )
            }
        }
    }

    private fun startSignIn() {
        lifecycleScope.launch {
            // If building the intent throws, nothing is launched and no error reaches the UI.
            runCatching { oidcSessionManager.createAuthorizationIntent() }
                .onSuccess { authorizationResult.launch(it) }
        }
    }
}
