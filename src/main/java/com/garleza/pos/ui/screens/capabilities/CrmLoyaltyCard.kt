/*
 * Renders the CRM and loyalty capability as one FeatureModuleCard built entirely from fixed
 * strings, and holds no state.
 */
package com.garleza.pos.ui.screens.capabilities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.FeatureModuleCard

/**
 * The LazyItemScope receiver means this lambda can only run inside a lazy list item, such as the
 * content of a LazyColumn item block.
 */
internal val crmLoyaltyCard: @Composable LazyItemScope.() -> Unit = {
    FeatureModuleCard(
        title = "CRM and loyalty",
        description = "Give cashiers and supervisors a customer context that can drive loyalty, points, VIP treatment, and follow-up marketing.",
        badge = "Platform edge",
        bullets = listOf(
            "Customer profiles with history, birthdays, and preferences",
            "Tiered loyalty and cashback for repeat spend",
            "SMS or email receipts and campaign-ready consent capture",
        ),
        tone = AccentTone.Positive,
    )
}
