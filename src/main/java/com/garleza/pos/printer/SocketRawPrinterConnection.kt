/*
 * Adapts a plain java.net.Socket to RawPrinterConnection: connect opens the socket with a
 * millisecond timeout, write sends the bytes through the socket's output stream and flushes them,
 * and close closes the socket.
 */
package com.garleza.pos.printer

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

internal class SocketRawPrinterConnection(
    private val socket: Socket = Socket(),
) : RawPrinterConnection {
    @Throws(IOException::class)
    override fun connect(address: InetSocketAddress, timeoutMillis: Int) {
        socket.connect(address, timeoutMillis)
    }

    @Throws(IOException::class)
    override fun write(bytes: ByteArray) {
        socket.getOutputStream().use { output ->
            output.write(bytes)
            output.flush()
        }
    }

    @Throws(IOException::class)
    override fun close() {
        socket.close()
    }
}
