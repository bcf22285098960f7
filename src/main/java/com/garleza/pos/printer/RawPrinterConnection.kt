package com.garleza.pos.printer

import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress

/** Connection used to send raw bytes to a network printer. */
interface RawPrinterConnection : Closeable {
    /**
     * The timeout applies only to connect; write takes no timeout.
     */
    @Throws(IOException::class)
    fun connect(address: InetSocketAddress, timeoutMillis: Int)
    @Throws(IOException::class)
    fun write(bytes: ByteArray)
}
