/*
 * Defines the USB host calls that UsbEscPosPrinter makes. probe and write block and run under a
 * timeout, and write returns the count of bytes accepted.
 */
package com.garleza.pos.printer

import java.io.IOException

interface UsbPrinterPlatform {
    fun connectedPrinters(): List<UsbPrinterPort>
    fun hostAvailable(): Boolean
    suspend fun requestPermission(printerId: String): Boolean

    @Throws(IOException::class, SecurityException::class)
    fun probe(printerId: String): Boolean

    @Throws(IOException::class, SecurityException::class)
    fun write(printerId: String, bytes: ByteArray, timeoutMillis: Int): Int
}
