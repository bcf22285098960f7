@file:JvmName("PosNavHostKt")

package com.garleza.pos.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.garleza.pos.hardware.AndroidBroadcastBarcodeScanner
import com.garleza.pos.ui.screens.HomeScreen
import com.garleza.pos.ui.screens.checkout.CheckoutScreen
import com.garleza.pos.ui.screens.settings.SettingsScreen

/**
 * Every PosDestination route must be registered here, because navigating to an unregistered route
 * fails at runtime.
 */
@Composable
fun PosNavHost(
    navController: NavHostController,
    broadcastScanner: AndroidBroadcastBarcodeScanner,
    modifier: Modifier = Modifier
) {
    // Starts at Home, the same entry posDestinationForRoute falls back to for unknown routes.
    NavHost(
        navController = navController,
        startDestination = PosDestination.Home.route,
        modifier = modifier
    ) {
        composable(PosDestination.Home.route) {
            HomeScreen(navController)
        }

        composable(PosDestination.TerminalBinding.route) {
            FeatureScreen(PosDestination.TerminalBinding)
        }

        composable(PosDestination.CashierSignIn.route) {
            FeatureScreen(PosDestination.CashierSignIn)
        }

        composable(PosDestination.ShiftOpen.route) {
            FeatureScreen(PosDestination.ShiftOpen)
        }

        composable(PosDestination.Checkout.route) {
            // Only Checkout gets the scanner; the other routes render FeatureScreen from their own
            // enum entry.
            CheckoutScreen(broadcastScanner)
        }

        composable(PosDestination.Receipt.route) {
            FeatureScreen(PosDestination.Receipt)
        }

        composable(PosDestination.Capabilities.route) {
            FeatureScreen(PosDestination.Capabilities)
        }

        composable(PosDestination.Reports.route) {
            FeatureScreen(PosDestination.Reports)
        }

        composable(PosDestination.Settings.route) {
            SettingsScreen()
        }
    }
}
