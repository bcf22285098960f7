package com.garleza.pos.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.pos.ui.theme.Outline

/** A card with two series drawn as lines (series A in the brand colour, B in warning) and their legend. */
@Composable
fun TrendChartCard(
    title: String,
    subtitle: String,
    seriesA: List<Float>,
    seriesB: List<Float>,
    labelA: String,
    labelB: String,
    modifier: Modifier = Modifier,
) {
    val brandColor = AccentTone.Brand.color
    val warningColor = AccentTone.Warning.color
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
            Canvas(
                modifier = Modifier.fillMaxWidth().height(180.dp),
                onDraw = trendChartDrawer(seriesA, seriesB, warningColor, brandColor),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                listOf(labelA to brandColor, labelB to warningColor).forEach { (label, color) ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Box(Modifier.size(10.dp).background(color, CircleShape))
                        Text(label, style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }
    }
}

/** Two-series line chart over a light horizontal grid. */
fun trendChartDrawer(
    primarySeries: List<Float>,
    secondarySeries: List<Float>,
    warningColor: Color,
    brandColor: Color,
): DrawScope.() -> Unit = {
    val labelHeight = 18.dp.toPx()
    val height = size.height - labelHeight
    val width = size.width
    val max = (primarySeries.maxOrNull() ?: 1f)
        .coerceAtLeast(secondarySeries.maxOrNull() ?: 1f)
        .coerceAtLeast(1f)
    for (i in 0..3) {
        // Four gridlines at 0, a third, two thirds and the full plot height; the label strip below
        // stays clear.
        val y = height / 3f * i
        drawLine(
            color = Outline,
            start = Offset(0f, y),
            end = Offset(width, y),
            strokeWidth = 1.dp.toPx(),
        )
    }

    fun buildPath(series: List<Float>): Path {
        val safe = if (series.isEmpty()) listOf(0f, 0f) else series
        // One point would divide by zero, and the resulting infinite step times index 0 gives NaN;
        // using the width keeps x at 0.
        val step = if (safe.size == 1) width else width / (safe.size - 1)
        return Path().apply {
            safe.forEachIndexed { index, value ->
                val x = step * index
                // Y is flipped so larger values sit higher: with height 100 and max 50, a value of
                // 25 lands at y 50.
                val y = height - (value / max) * height
                if (index == 0) moveTo(x, y) else lineTo(x, y)
            }
        }
    }

    drawPath(buildPath(secondarySeries), warningColor, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round))
    drawPath(buildPath(primarySeries), brandColor, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round))
}
