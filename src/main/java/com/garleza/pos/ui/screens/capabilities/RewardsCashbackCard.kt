/*
 * Presents the rewards and cashback engine as one FeatureModuleCard whose arguments are all
 * hard-coded, so every call shows the same content.
 */
package com.garleza.pos.ui.screens.capabilities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.FeatureModuleCard

/**
 * Because it reads no parameters or state, the only way to change its output is to edit the
 * literals passed below.
 */
internal val rewardsCashbackCard: @Composable LazyItemScope.() -> Unit = {
    FeatureModuleCard(
        title = "Rewards and cashback engine",
        description = "Reward repeat spend directly at the lane with points, cashback boosters, birthday offers, and VIP member benefits that are visible during checkout.",
        badge = "Designing now",
        bullets = listOf(
            "Points accrual and redemption by sale or customer tier",
            "Cashback campaigns tied to wallet, card, or QR tenders",
            "VIP, birthday, and milestone reward triggers",
        ),
        tone = AccentTone.Positive,
    )
}
