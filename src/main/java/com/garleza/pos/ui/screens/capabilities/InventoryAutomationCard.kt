/*
 * Presents inventory automation and supply chain as one FeatureModuleCard, with the badge, three
 * bullets and Warning tone fixed in code.
 */
package com.garleza.pos.ui.screens.capabilities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.FeatureModuleCard

/**
 * Changing this copy needs a code edit, because every argument is a literal and the lambda uses
 * nothing from its LazyItemScope receiver.
 */
internal val inventoryAutomationCard: @Composable LazyItemScope.() -> Unit = {
    FeatureModuleCard(
        title = "Inventory automation and supply chain",
        description = "Move from stock visibility to stock action with multi-store replenishment, low-stock-driven purchasing, and composite inventory.",
        badge = "High value",
        bullets = listOf(
            "Automated purchase order suggestions when stock is low",
            "Composite inventory for food, pharmacy, and made-to-order baskets",
            "Multi-store transfers, receiving, and replenishment workflow",
        ),
        tone = AccentTone.Warning,
    )
}
