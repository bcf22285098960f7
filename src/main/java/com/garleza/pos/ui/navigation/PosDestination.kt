/*
 * Defines the fixed set of screens the POS app can show. Each one pairs the route string that
 * navigation uses as its key with a title, an icon and a one-line summary. Routes are matched by
 * exact string equality, so each must stay unique and unchanged for every entry.
 */
package com.garleza.pos.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.AutoGraph
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Sync
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order matters because route lookup scans the entries from the first one, so if two
 * entries ever shared a route, the earlier one would win. A new entry also needs its own
 * composable registration in the navigation host before it can be reached.
 */
enum class PosDestination(
    val route: String,
    val title: String,
    val icon: ImageVector,
    val summary: String
) {
    /**
     * Home's route is both the host's start destination and the fallback for any unrecognised
     * route, so renaming it changes both.
     */
    Home(
        route = "home",
        title = "Home",
        icon = Icons.Default.Home,
        summary = "Daily launchpad for store, cashier, shift, and device state."
    ),
    TerminalBinding(
        route = "terminal_binding",
        title = "Terminal Binding",
        icon = Icons.Default.Store,
        summary = "Bind the device to a physical store and checkout lane."
    ),
    CashierSignIn(
        route = "cashier_sign_in",
        title = "Cashier Sign-In",
        icon = Icons.Default.Sync,
        summary = "Cashier auth, app lock, and supervisor step-up."
    ),
    ShiftOpen(
        route = "shift_open",
        title = "Open Shift",
        icon = Icons.Default.PointOfSale,
        summary = "Opening float, drawer state, and cashier session start."
    ),
    Checkout(
        route = "checkout",
        title = "Checkout",
        icon = Icons.Default.CreditCard,
        summary = "Basket entry, split tender, sale reference, and QR generation."
    ),
    Receipt(
        route = "receipt",
        title = "Receipt & Refunds",
        icon = Icons.Default.ReceiptLong,
        summary = "Receipt reprint, post-sale support, and refund queue."
    ),
    Capabilities(
        route = "capabilities",
        title = "Modules",
        icon = Icons.Default.AutoGraph,
        summary = "Omnichannel, loyalty, supply chain, forecasting, and specialist workflow surfaces."
    ),
    Reports(
        route = "reports",
        title = "Reports",
        icon = Icons.Default.Assessment,
        summary = "Store, terminal, cashier, and close-of-day summaries."
    ),
    Settings(
        route = "settings",
        title = "Settings",
        icon = Icons.Default.Settings,
        summary = "Printers, scanners, sync, security, and device health."
    )
}
