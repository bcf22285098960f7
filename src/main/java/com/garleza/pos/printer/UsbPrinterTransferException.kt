/*
 * Carries how many bytes went out before a USB transfer failed.
 */
package com.garleza.pos.printer

import java.io.IOException

class UsbPrinterTransferException(
    val bytesWritten: Int,
    cause: Throwable? = null,
) : IOException(cause)
