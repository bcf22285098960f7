package com.garleza.pos.ui.common

/** Accent colour tone. */
enum class AccentTone { Brand, Positive, Warning, Neutral }
