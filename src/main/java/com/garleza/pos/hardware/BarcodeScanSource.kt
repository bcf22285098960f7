/*
 * Identifies whether a scan arrived by broadcast intent or camera.
 */
package com.garleza.pos.hardware

enum class BarcodeScanSource {
    BROADCAST_INTENT,
    CAMERA
}
