/*
 * Shows the forecasting and labor capability as a single FeatureModuleCard whose text, badge and
 * tone are all constants.
 */
package com.garleza.pos.ui.screens.capabilities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garleza.pos.ui.common.AccentTone
import com.garleza.pos.ui.common.FeatureModuleCard

/**
 * Stored as a lambda value, so a screen can pass it directly as lazy list item content; it takes
 * no arguments and reads no state.
 */
internal val forecastingLaborCard: @Composable LazyItemScope.() -> Unit = {
    FeatureModuleCard(
        title = "Forecasting and labor intelligence",
        description = "Turn the store’s tender journal and inventory movement into operational forecasts instead of just retrospective reports.",
        badge = "Roadmap",
        bullets = listOf(
            "Predictive sales and staffing suggestions from history",
            "Labor-cost versus revenue readout for each shift or day",
            "Trend alerts for shrinkage, refunds, or override spikes",
        ),
        tone = AccentTone.Neutral,
    )
}
