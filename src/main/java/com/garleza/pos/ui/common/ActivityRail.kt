/*
 * Renders a full-width outlined card that lists activity lines under a heading, each line led by a
 * small dot in its tone's colour. Items are drawn in list order with no limit and no scrolling, so
 * a long list makes the card as tall as its entries.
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

/** A titled list of activity lines, each marked by its tone's colour. */
@Composable
fun ActivityRail(
    title: String,
    items: List<Pair<String, AccentTone>>,
    modifier: Modifier = Modifier,
) {
    OutlinedCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Each pair is split into the line's text and its tone. An empty list leaves only the
            // title in the card.
            items.forEach { (text, tone) ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // A 10dp dot filled with the tone colour, with the background clipped to a
                    // circle.
                    Box(Modifier.size(10.dp).background(tone.color, CircleShape))
                    Text(text, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
