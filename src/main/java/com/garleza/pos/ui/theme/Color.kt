package com.garleza.pos.ui.theme

import androidx.compose.ui.graphics.Color

// The accent palette: each AccentTone draws with one of the first four.
val Brand = Color(0xFF1D4ED8)
val Positive = Color(0xFF047857)
val Warning = Color(0xFFB45309)
val Neutral = Color(0xFF475569)

val BrandContainer = Color(0xFFDBEAFE)
val Canvas = Color(0xFFF8FAFC)
val Ink = Color(0xFF0F172A)
val MutedInk = Color(0xFF64748B)
val Outline = Color(0xFFE2E8F0)
