package com.garleza.pos.printer

import java.io.IOException

/**
 * Wrapper that keeps the original write IOException as its cause.
 */
internal class NetworkPrinterWriteException(cause: IOException) : IOException(cause)
