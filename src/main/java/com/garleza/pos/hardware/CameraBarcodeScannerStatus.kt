/*
 * Camera scanner state; ready needs cameraPresent, permissionGranted and validated all true.
 */
package com.garleza.pos.hardware

data class CameraBarcodeScannerStatus(
    val cameraPresent: Boolean,
    val permissionGranted: Boolean,
    val validated: Boolean,
) {
    val ready: Boolean
        get() = cameraPresent && permissionGranted && validated
}
