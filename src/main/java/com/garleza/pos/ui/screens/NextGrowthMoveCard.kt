/*
 * Defines a fixed, text-only card listing the next retail modules to build, drawn through the
 * shared FeatureModuleCard with the brand accent.
 */
package com.garleza.pos.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.FeatureModuleCard

/**
 * Typed as LazyItemScope content so it can be passed straight to a lazy list item.
 */
internal val nextGrowthMoveCard: @Composable LazyItemScope.() -> Unit = {
    FeatureModuleCard(
        "Next growth move",
        "The cashier app can now present the advanced retail modules as part of one family. The next implementation step is wiring the data paths behind the highest-value modules first.",
        "Focus next",
        listOf(
            "Omnichannel pickup and ecommerce sync",
            "Automated purchasing and multi-store stock movement",
            "Customer loyalty, marketing, and forecasting intelligence",
        ),
        tone = AccentTone.Brand,
    )
}
