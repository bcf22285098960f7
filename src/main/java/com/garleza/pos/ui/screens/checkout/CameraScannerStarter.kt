package com.garleza.pos.ui.screens.checkout

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.garleza.pos.hardware.AndroidCameraBarcodeScannerCapability

internal class CameraScannerStarter(
    private val cameraScannerCapability: AndroidCameraBarcodeScannerCapability,
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val cameraScannerMessage: MutableState<String?>,
    private val cameraScannerVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // This only forwards the launcher and the message and visibility states to
        // startCameraScanner, which decides how to use them.
        cameraScannerCapability.startCameraScanner(
            context,
            cameraPermissionLauncher,
            cameraScannerMessage,
            cameraScannerVisible,
        )
    }
}
