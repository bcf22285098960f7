/*
 * Builds the navigation graph that turns each destination's route into the screen shown for it,
 * starting at Home. The caller supplies the controller and a broadcast barcode scanner. The host
 * passes the controller to the Home and shift screens and the scanner to checkout.
 */
package com.garleza.pos.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.garleza.pos.hardware.AndroidBroadcastBarcodeScanner
import com.garleza.pos.ui.screens.HomeScreen
import com.garleza.pos.ui.screens.checkout.CheckoutScreen
import com.garleza.pos.ui.screens.receipt.ReceiptScreen
import com.garleza.pos.ui.screens.reports.ReportsScreen
import com.garleza.pos.ui.screens.session.CashierSignInScreen
import com.garleza.pos.ui.screens.session.ShiftScreen
import com.garleza.pos.ui.screens.binding.TerminalBindingScreen
import com.garleza.pos.ui.screens.capabilities.CapabilitiesScreen
import com.garleza.pos.ui.screens.settings.SettingsScreen

@Composable
fun PosNavHost(
    navController: NavHostController,
    broadcastScanner: AndroidBroadcastBarcodeScanner,
    modifier: Modifier = Modifier
) {
    // All nine destinations are registered below. An entry left out here would still resolve
    // through posDestinationForRoute but would have no screen to navigate to.
    NavHost(
        navController = navController,
        startDestination = PosDestination.Home.route,
        modifier = modifier
    ) {
        // Of all the screens here, only this one and the shift screen receive the controller.
        composable(PosDestination.Home.route) {
            HomeScreen(navController)
        }

        composable(PosDestination.TerminalBinding.route) {
            TerminalBindingScreen()
        }

        composable(PosDestination.CashierSignIn.route) {
            CashierSignInScreen()
        }

        composable(PosDestination.ShiftOpen.route) {
            ShiftScreen(navController)
        }

        // Checkout is the only screen in the graph that is given the scanner passed into the host.
        composable(PosDestination.Checkout.route) {
            CheckoutScreen(broadcastScanner)
        }

        composable(PosDestination.Receipt.route) {
            ReceiptScreen()
        }

        composable(PosDestination.Capabilities.route) {
            CapabilitiesScreen()
        }

        composable(PosDestination.Reports.route) {
            ReportsScreen()
        }

        composable(PosDestination.Settings.route) {
            SettingsScreen()
        }
    }
}
