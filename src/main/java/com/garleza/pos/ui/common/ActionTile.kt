/*
 * Draws an outlined card that launches something: a round, tone-tinted badge holding the icon,
 * then the title and a smaller, muted subtitle. ActionTile builds the card, and actionTileContent
 * supplies the badge's icon as a composable lambda that is placed in the Surface's content slot.
 */
package com.garleza.pos.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A clickable launch tile: the tone-tinted icon, a title and a one-line purpose. */
@Composable
fun ActionTile(
    title: String,
    subtitle: String,
    icon: ImageVector,
    tone: AccentTone,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The tone's colour is read once and used twice: at full strength for the icon tint, and at
    // 12% alpha for the badge behind it.
    val accent = tone.color
    // The whole card is the click target, and onClick goes straight to it, so what a tap does is
    // up to the caller.
    OutlinedCard(onClick = onClick, modifier = modifier) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // actionTileContent uses the title as the icon's content description, so screen
            // readers announce the tile by its name.
            Surface(
                shape = CircleShape,
                color = accent.copy(alpha = 0.12f),
                content = actionTileContent(icon, title, accent),
            )
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Accent-tinted icon content for an action tile. */
fun actionTileContent(icon: ImageVector, title: String, accent: Color): @Composable () -> Unit = {
    Icon(
        icon,
        contentDescription = title,
        modifier = Modifier.padding(10.dp),
        tint = accent,
    )
}
