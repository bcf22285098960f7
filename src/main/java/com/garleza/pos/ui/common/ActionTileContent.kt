package com.garleza.pos.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Accent-tinted icon content for an action tile. */
fun actionTileContent(icon: ImageVector, title: String, accent: Color): @Composable () -> Unit = {
    Icon(
        icon,
        contentDescription = title,
        modifier = Modifier.padding(10.dp),
        tint = accent,
    )
}
