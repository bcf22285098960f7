/*
 * Shows one headline figure in an outlined card: a small muted label, then the value in bold at
 * headline size in its tone's colour, then a muted supporting line. The card applies only the
 * caller's modifier, so whoever places the tile decides its width.
 */
package com.garleza.pos.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One headline figure: its label, the value in the tone's colour, and a supporting line. */
@Composable
fun ExecutiveMetricTile(
    label: String,
    value: String,
    supporting: String,
    tone: AccentTone,
    modifier: Modifier = Modifier,
) {
    OutlinedCard(modifier = modifier) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Only the value carries the tone colour. The label and the supporting line keep the
            // muted onSurfaceVariant colour, so the figure stands out.
            Text(
                value,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = tone.color,
            )
            Text(
                supporting,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
