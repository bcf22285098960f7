package com.garleza.pos.hardware

/**
 * Receipt printers that can report their physical/logical connection type.
 */
interface TransportReceiptPrinter : ReceiptPrinter {
    /**
     * One PrinterTransport value, such as USB, NETWORK or BLUETOOTH_SPP.
     */
    val transport: PrinterTransport
}
