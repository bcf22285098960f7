/*
 * Packages startCameraScanner as a no-argument callback, capturing the scanner capability,
 * context, camera permission launcher and the scanner message and visibility states once at
 * construction
 */
package com.garleza.pos.ui.screens.checkout

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.garleza.pos.hardware.AndroidCameraBarcodeScannerCapability

internal class StartCameraScannerAction(
    private val cameraScannerCapability: AndroidCameraBarcodeScannerCapability,
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val cameraScannerMessageState: MutableState<String?>,
    private val cameraScannerVisibleState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Every invocation passes the same captured launcher and states, so a new action is needed
        // if the screen recreates any of them
        startCameraScanner(
            cameraScannerCapability = cameraScannerCapability,
            context = context,
            cameraPermissionLauncher = cameraPermissionLauncher,
            cameraScannerMessageState = cameraScannerMessageState,
            cameraScannerVisibleState = cameraScannerVisibleState,
        )
    }
}
