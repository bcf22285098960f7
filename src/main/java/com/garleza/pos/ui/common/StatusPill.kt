/*
 * Draws a short label as a pill: the text in the tone's colour, on a background of the same colour
 * at 12% alpha.
 */
package com.garleza.pos.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A short status text on a rounded, tone-tinted background. */
@Composable
fun StatusPill(text: String, tone: AccentTone) {
    // RoundedCornerShape(50) rounds each corner by 50 percent, so the ends are full semicircles
    // whatever the text length.
    Surface(
        shape = RoundedCornerShape(50),
        color = tone.color.copy(alpha = 0.12f),
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = tone.color,
        )
    }
}
