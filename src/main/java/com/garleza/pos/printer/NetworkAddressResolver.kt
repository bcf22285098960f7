/*
 * Functional seam that resolves one host name to its addresses.
 */
package com.garleza.pos.printer

import java.net.InetAddress
import java.net.UnknownHostException

fun interface NetworkAddressResolver {
    @Throws(UnknownHostException::class)
    fun resolve(host: String): List<InetAddress>
}
