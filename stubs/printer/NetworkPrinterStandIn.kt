// Stand-in for a LAN receipt printer: a raw TCP listener (port-9100 style) on 127.0.0.1 that
// keeps every byte it receives, one entry per connection. Point the configured network printer
// at tcp://127.0.0.1:<port> to print to it. It prints nothing and answers nothing.
package stubs.printer

import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class NetworkPrinterStandIn : Closeable {
    private val server = ServerSocket(0, 16, InetAddress.getLoopbackAddress())
    private val received = CopyOnWriteArrayList<ByteArray>()

    /** The listening port on 127.0.0.1. */
    val port: Int = server.localPort

    /** The bytes of each closed connection, in order; a readiness probe gives an empty entry. */
    val connections: List<ByteArray> get() = received.toList()

    private val acceptor = Thread({
        while (!server.isClosed) {
            val socket = try { server.accept() } catch (_: SocketException) { break }
            socket.use { received += it.getInputStream().readBytes() }
        }
    }, "network-printer-stand-in").apply { isDaemon = true; start() }

    /** Waits until at least [count] connections have been received and closed. */
    fun awaitConnections(count: Int, timeoutMillis: Long = 5_000): List<ByteArray> {
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis)
        while (received.size < count) {
            if (System.nanoTime() > deadline) throw TimeoutException("Expected $count printer connections, got ${received.size}")
            Thread.sleep(10)
        }
        return connections
    }

    override fun close() {
        server.close()
        acceptor.join(1_000)
    }
}
