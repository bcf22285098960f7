/*
 * Describes loyalty card and member identity support through a single FeatureModuleCard call,
 * keeping all the wording and the Brand tone as literals.
 */
package com.garleza.pos.ui.screens.capabilities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.FeatureModuleCard

/**
 * The three bullets are built with listOf, so FeatureModuleCard receives them in the order written
 * here, and reordering the list changes what it gets.
 */
internal val loyaltyMemberIdentityCard: @Composable LazyItemScope.() -> Unit = {
    FeatureModuleCard(
        title = "Loyalty cards and member identity",
        description = "Support physical or digital loyalty cards so a cashier can identify a member before payment, then apply benefits and record history.",
        badge = "Ready to wire",
        bullets = listOf(
            "Scan or type loyalty card numbers at the lane",
            "Link cards to customer profiles and membership tiers",
            "Show available rewards, wallet perks, and promotion eligibility before tender capture",
        ),
        tone = AccentTone.Brand,
    )
}
