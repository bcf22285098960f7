/*
 * Fills the screen with a destination's icon in the primary colour, its title and a muted summary,
 * stacked from the top-left with 16dp padding.
 */
package com.garleza.pos.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Stands in for a destination whose screen is not in the app yet: its icon, title and summary. */
@Composable
fun FeatureScreen(destination: PosDestination) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The icon has no content description, so accessibility services skip it and the title
        // below names the screen.
        Icon(destination.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Text(destination.title, style = MaterialTheme.typography.headlineSmall)
        Text(
            destination.summary,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
