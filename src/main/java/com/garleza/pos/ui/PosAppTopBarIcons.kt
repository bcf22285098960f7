package com.garleza.pos.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Icon slots used by the POS app screen. */
internal val topBarAppIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.CloudDone,
        "POS",
        Modifier.padding(10.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}

/**
 * This icon and the next have no padding of their own, unlike topBarAppIcon, and use the muted
 * onSurfaceVariant tint rather than primary.
 */
internal val topBarSettingsIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Settings,
        "Settings",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

internal val topBarSignOutIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Logout,
        "Sign out",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
