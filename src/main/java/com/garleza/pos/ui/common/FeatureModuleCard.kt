/*
 * Presents one module as a full-width outlined card: a header row with the title and a
 * tone-coloured StatusPill badge, a muted description, then one row per bullet marked by a small
 * dot. The same tone drives the badge tint and every bullet dot, so the whole module reads in one
 * colour. The card takes no modifier and always fills the available width.
 */
package com.garleza.pos.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A module of the product family: title with its badge, a description and its bullet points. */
@Composable
fun FeatureModuleCard(
    title: String,
    description: String,
    badge: String,
    bullets: List<String>,
    tone: AccentTone,
) {
    OutlinedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The title has weight 1f, so it takes the space the badge leaves over and wraps
                // there instead of pushing the pill off the row.
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                StatusPill(text = badge, tone = tone)
            }
            Text(
                description,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Bullets appear in list order. An empty list leaves the card with just the header and
            // the description.
            bullets.forEach { bullet ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Box(Modifier.size(6.dp).background(tone.color, CircleShape))
                    Text(bullet, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
