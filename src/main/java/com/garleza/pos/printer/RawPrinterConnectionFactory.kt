/*
 * Functional factory that supplies a raw printer connection per create call.
 */
package com.garleza.pos.printer

fun interface RawPrinterConnectionFactory {
    fun create(): RawPrinterConnection
}
