package com.garleza.pos.ui.common

import androidx.compose.foundation.Canvas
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A card with the items as a ring chart, coloured by the accent tones in order, beside their legend. */
@Composable
fun DonutBreakdownCard(
    title: String,
    subtitle: String,
    items: List<Pair<String, Float>>,
    modifier: Modifier = Modifier,
) {
    val colors = AccentTone.entries.map { it.color }
    OutlinedCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                // The ring's stroke is centred on the drawing bounds, so half its 22dp width is
                // kept as padding.
                Canvas(
                    modifier = Modifier.size(140.dp).padding(11.dp),
                    onDraw = donutBreakdownDrawer(items, colors),
                )
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    items.forEachIndexed { index, (label, _) ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Box(Modifier.size(10.dp).background(colors[index % colors.size], CircleShape))
                            Text(label, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A simple ring chart. Each segment takes a sweep proportional to its value
 * against the total.
 */
fun donutBreakdownDrawer(
    segments: List<Pair<String, Float>>,
    colors: List<Color>,
): DrawScope.() -> Unit = {
    val total = segments.sumOf { it.second.toDouble() }.toFloat().coerceAtLeast(1f)
    var start = -90f
    val strokeWidth = 22.dp.toPx()
    segments.forEachIndexed { index, segment ->
        val sweep = 360f * (segment.second / total)
        // Colours repeat when there are fewer colours than segments; an empty colour list makes
        // the modulo throw.
        val color = colors[index % colors.size]
        drawArc(
            color = color,
            startAngle = start,
            sweepAngle = sweep,
            useCenter = false,
            topLeft = Offset.Zero,
            size = size,
            style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
        )
        // Arcs run clockwise from 12 o'clock, each starting where the last ended. The total is
        // floored at 1, so values 0.2 and 0.3 sweep only 72 and 108 degrees.
        start += sweep
    }
}
