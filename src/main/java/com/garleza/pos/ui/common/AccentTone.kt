package com.garleza.pos.ui.common

import androidx.compose.ui.graphics.Color
import com.garleza.pos.ui.theme.Brand
import com.garleza.pos.ui.theme.Neutral
import com.garleza.pos.ui.theme.Positive
import com.garleza.pos.ui.theme.Warning

/** Accent colour tone. */
enum class AccentTone { Brand, Positive, Warning, Neutral }

/** The colour a tone draws with; Brand is also the theme's primary colour. */
val AccentTone.color: Color
    get() = when (this) {
        AccentTone.Brand -> Brand
        AccentTone.Positive -> Positive
        AccentTone.Warning -> Warning
        AccentTone.Neutral -> Neutral
    }
