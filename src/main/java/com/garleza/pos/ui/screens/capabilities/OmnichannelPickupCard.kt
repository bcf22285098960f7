/*
 * Renders the omnichannel and store pickup capability as one FeatureModuleCard from constant text,
 * with no inputs or remembered state.
 */
package com.garleza.pos.ui.screens.capabilities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.FeatureModuleCard

/**
 * Must be invoked with a LazyItemScope receiver, so callers use it inside a lazy list item rather
 * than from an arbitrary composable.
 */
internal val omnichannelPickupCard: @Composable LazyItemScope.() -> Unit = {
    FeatureModuleCard(
        title = "Omnichannel and store pickup",
        description = "Bring online orders, in-store pickup, and cross-channel inventory into the same working surface for supervisors and service desks.",
        badge = "Pilot next",
        bullets = listOf(
            "eCommerce sync for unified stock and sales",
            "Buy online, pick up in store queue and handoff state",
            "Store-ready fulfillment and pickup exception tracking",
        ),
        tone = AccentTone.Brand,
    )
}
