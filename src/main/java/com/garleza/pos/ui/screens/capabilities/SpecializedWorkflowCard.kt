/*
 * Describes specialized workflow tools as one FeatureModuleCard with fixed copy and the Brand
 * tone.
 */
package com.garleza.pos.ui.screens.capabilities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.FeatureModuleCard

/**
 * A composable lambda with a LazyItemScope receiver, the same type as the other capability cards
 * in this package, so a list can hold them interchangeably.
 */
internal val specializedWorkflowCard: @Composable LazyItemScope.() -> Unit = {
    FeatureModuleCard(
        title = "Specialized workflow tools",
        description = "Support sector-specific lanes without bloating the default retail path.",
        badge = "Expandable",
        bullets = listOf(
            "Kitchen display routing for restaurant or cafe environments",
            "Appointment scheduling for service-based stores",
            "Layaways, quotes, and reserve-now-pay-later flows",
        ),
        tone = AccentTone.Brand,
    )
}
