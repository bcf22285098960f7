/*
 * Picks which destinations form the top-level set and maps a route string back to its destination.
 */
package com.garleza.pos.ui.navigation

val TopLevelDestinations = listOf(
    PosDestination.Home,
    PosDestination.Checkout,
    PosDestination.Receipt,
    PosDestination.Capabilities,
    PosDestination.Reports
)

// Unknown routes fall back to Home.
fun posDestinationForRoute(route: String): PosDestination =
    PosDestination.entries.firstOrNull { it.route == route } ?: PosDestination.Home
