package com.garleza.pos.ui.common

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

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
