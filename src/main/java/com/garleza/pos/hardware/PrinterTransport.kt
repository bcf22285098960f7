/*
 * Lists the ways a receipt printer can be connected.
 */
package com.garleza.pos.hardware

enum class PrinterTransport {
    NONE,
    BLUETOOTH_SPP,
    USB,
    NETWORK,
    VENDOR_SDK,
}
