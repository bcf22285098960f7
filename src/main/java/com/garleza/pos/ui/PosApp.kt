/*
 * Builds the app shell. It reads the session flow and the navigation back stack to choose the
 * title, the subtitle and the sign-in or sign-out action. A signed-in terminal with no active
 * binding is sent to the binding screen. The broadcast scanner's listening is tied to lifecycle
 * start and stop. Bottom-bar taps switch between top-level destinations, and the back stack is
 * saved for every tab except Home. A small helper turns a session status into the subtitle that is
 * shown when the session carries no message.
 */
package com.garleza.pos.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.garleza.pos.PosApplication
import com.garleza.pos.auth.OidcSessionState
import com.garleza.pos.auth.OidcSessionStatus
import com.garleza.pos.hardware.AndroidBroadcastBarcodeScanner
import com.garleza.pos.ui.navigation.PosDestination
import com.garleza.pos.ui.navigation.PosNavHost
import com.garleza.pos.ui.navigation.TopLevelDestinations
import com.garleza.pos.ui.navigation.posDestinationForRoute
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * The app shell: the top bar with the current destination and the sign-in state, the bottom bar of
 * top-level destinations, and the navigation host between them. The broadcast scanner listens only
 * while this screen is started.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PosApp(
    sessionState: StateFlow<OidcSessionState>,
    broadcastScanner: AndroidBroadcastBarcodeScanner,
    onSignIn: () -> Unit,
    onSignOut: () -> Unit,
) {
    val navController = rememberNavController()
    val session by sessionState.collectAsState()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Before any back stack entry exists the route is null, so the title falls back to the Home
    // destination.
    val destination = posDestinationForRoute(backStackEntry?.destination?.route ?: PosDestination.Home.route)
    val signedIn = session.status == OidcSessionStatus.AUTHENTICATED
    // Requires the application object to be PosApplication; otherwise this cast throws
    // ClassCastException.
    val repository = (LocalContext.current.applicationContext as PosApplication).container.posRepository

    // A signed-in terminal with no active binding is sent to the binding screen first.
    LaunchedEffect(signedIn) {
        // Keyed on signedIn, so this runs again only when the sign-in state flips. first() takes
        // the binding once instead of observing it, so a binding that disappears later causes no
        // redirect here.
        if (signedIn && repository.activeBinding.first() == null) {
            navController.navigate(PosDestination.TerminalBinding.route)
        }
    }

    // Listening starts on each ON_START and stops on ON_STOP, on disposal, or when a different
    // broadcastScanner instance is passed. The start and stop calls therefore always come in
    // pairs.
    LifecycleStartEffect(broadcastScanner) {
        broadcastScanner.startForegroundListening()
        onStopOrDispose { broadcastScanner.stopForegroundListening() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(destination.title)
                        // A session message, when present, replaces the status label in the
                        // subtitle.
                        Text(
                            session.message ?: session.status.label(),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                },
                navigationIcon = topBarAppIcon,
                actions = {
                    IconButton(onClick = { navController.navigate(PosDestination.Settings.route) }, content = topBarSettingsIcon)
                    if (signedIn) {
                        IconButton(onClick = onSignOut, content = topBarSignOutIcon)
                    } else {
                        TextButton(onClick = onSignIn) { Text("Sign in") }
                    }
                },
            )
        },
        bottomBar = {
            NavigationBar {
                TopLevelDestinations.forEach { item ->
                    NavigationBarItem(
                        selected = destination == item,
                        onClick = {
                            navController.navigate(item.route) {
                                // Pops back to the graph's start destination and saves the state
                                // of each popped entry, so switching tabs never piles one tab's
                                // screens on another's.
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                // Prevents a second copy of a destination when its tab is tapped
                                // while it is already on top.
                                launchSingleTop = true
                                // Home is never restored, so tapping Home gives a fresh Home,
                                // while the other tabs get back the stacks saved by popUpTo.
                                restoreState = item != PosDestination.Home
                            }
                        },
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(item.title) },
                    )
                }
            }
        },
    ) { padding ->
        PosNavHost(
            navController = navController,
            broadcastScanner = broadcastScanner,
            modifier = Modifier.padding(padding),
        )
    }
}

/**
 * The when covers all four statuses without an else, so adding a status to the enum forces a new
 * label here.
 */
private fun OidcSessionStatus.label(): String = when (this) {
    OidcSessionStatus.UNAUTHENTICATED -> "Signed out"
    OidcSessionStatus.LOADING -> "Signing in…"
    OidcSessionStatus.AUTHENTICATED -> "Signed in"
    OidcSessionStatus.ERROR -> "Sign-in failed"
}
