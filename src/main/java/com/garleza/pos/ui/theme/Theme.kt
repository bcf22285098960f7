/*
 * Builds one fixed light Material 3 colour scheme from the palette and applies it to all content
 * wrapped in Emali2PosTheme.
 */
package com.garleza.pos.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not named here keep their lightColorScheme defaults. surfaceVariant reuses Canvas, so
 * muted onSurfaceVariant text sits on the page colour.
 */
private val PosColorScheme = lightColorScheme(
    primary = Brand,
    onPrimary = Color.White,
    primaryContainer = BrandContainer,
    onPrimaryContainer = Ink,
    secondary = Positive,
    onSecondary = Color.White,
    tertiary = Warning,
    onTertiary = Color.White,
    background = Canvas,
    onBackground = Ink,
    surface = Color.White,
    onSurface = Ink,
    surfaceVariant = Canvas,
    onSurfaceVariant = MutedInk,
    outline = Outline,
    outlineVariant = Outline,
    surfaceContainer = Color.White,
)

/** The app's Material 3 theme; the window theme (Theme.Emali2Pos) is light, and so is this one. */
@Composable
fun Emali2PosTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = PosColorScheme,
        content = content,
    )
}
