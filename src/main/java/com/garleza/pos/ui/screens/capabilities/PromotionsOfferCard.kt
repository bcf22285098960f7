/*
 * Lays out promotions and offer logic as a single FeatureModuleCard, passing a title, description,
 * badge, three bullets and the Warning tone.
 */
package com.garleza.pos.ui.screens.capabilities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.FeatureModuleCard

/**
 * Internal visibility keeps this card within the module, and as a top-level val the lambda is
 * created once and reused wherever the list references it.
 */
internal val promotionsOfferCard: @Composable LazyItemScope.() -> Unit = {
    FeatureModuleCard(
        title = "Promotions and offer logic",
        description = "Move promotions from posters and spreadsheets into structured rules that the lane can apply consistently.",
        badge = "High leverage",
        bullets = listOf(
            "Basket-level and item-level offers with effective dates",
            "Buy-more-save-more, combo, and happy-hour rules",
            "Promotion stacking guardrails and supervisor exceptions",
        ),
        tone = AccentTone.Warning,
    )
}
