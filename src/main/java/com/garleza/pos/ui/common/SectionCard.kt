/*
 * Wraps one part of a screen in a full-width outlined card: a header row with a short vertical bar
 * in the tone's colour and the title, a muted subtitle, then the caller's content. The tone
 * defaults to AccentTone.Brand, so callers only pass one to mark a section differently. The
 * content lambda runs inside the card's Column, so its children share the 10dp spacing and the
 * 16dp padding.
 */
package com.garleza.pos.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A titled card for one part of a screen; the tone marks the title, the content stacks below. */
@Composable
fun SectionCard(
    title: String,
    subtitle: String,
    tone: AccentTone = AccentTone.Brand,
    content: @Composable ColumnScope.() -> Unit,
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
                // This 4 by 20dp bar with 2dp rounded corners is the only place the tone shows.
                // The title and subtitle keep the theme's colours.
                Box(
                    Modifier
                        .size(width = 4.dp, height = 20.dp)
                        .background(tone.color, RoundedCornerShape(2.dp)),
                )
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            }
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            content()
        }
    }
}
