package com.garleza.pos.printer

import java.io.IOException

/**
 * File-private wrapper that keeps the original write IOException as its cause.
 */
private class NetworkPrinterWriteException(cause: IOException) : IOException(cause)
