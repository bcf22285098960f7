/*
 * Builds a camera-scanner status from the camera feature flag, the CAMERA permission and a
 * validated flag, and publishes it through a StateFlow. The flag starts false, markValidated sets
 * it true, and refresh rereads hardware and permission while keeping the flag.
 */
package com.garleza.pos.hardware

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Reports whether a camera is present, whether camera permission is granted, and whether
 * camera-barcode scanning has been marked as validated.
 */
class AndroidCameraBarcodeScannerCapability(context: Context) {
    private val appContext = context.applicationContext
    private val packageManager = appContext.packageManager

    /**
     * Declared after appContext and packageManager because readStatus reads both while this
     * initializer runs.
     */
    private val _status = MutableStateFlow(readStatus(validated = false))
    val status: StateFlow<CameraBarcodeScannerStatus> = _status.asStateFlow()

    /**
     * Also pushes the result into status, so collectors see permission changes made since the last
     * read.
     */
    fun refresh(): CameraBarcodeScannerStatus =
        readStatus(validated = _status.value.validated).also { _status.value = it }

    fun markValidated(): CameraBarcodeScannerStatus =
        readStatus(validated = true).also { _status.value = it }

    private fun readStatus(validated: Boolean): CameraBarcodeScannerStatus =
        CameraBarcodeScannerStatus(
            cameraPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY),
            permissionGranted = ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED,
            validated = validated
        )
}
