/*
 * Pairs a parsed identity with a display name and whether access is granted.
 */
package com.garleza.pos.printer

data class UsbPrinterPort(
    val identity: UsbPrinterIdentity,
    val displayName: String,
    val permissionGranted: Boolean,
) {
    val id = identity.id
}
