/*
 * Builds and parses canonical raw TCP printer endpoints, trimming and lowercasing the host and
 * checking both host and port before construction. parse strips the scheme, splits at the last
 * colon and then calls create, so stored ids pass the same checks as user input.
 */
package com.garleza.pos.printer

import java.util.Locale

/**
 * Validated, canonical raw TCP printer endpoint.
 */
data class NetworkPrinterEndpoint private constructor(val host: String, val port: Int) {
    val id: String = "$SCHEME$host:$port"

    companion object {
        private const val SCHEME = "tcp://"
        private const val MIN_RAW_PRINT_PORT = 1024
        private const val MAX_PORT = 65_535
        private val HostLabel = Regex("^[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?$")

        fun create(host: String, port: Int): NetworkPrinterEndpoint {
            val cleanHost = host.trim().lowercase(Locale.ROOT)
            // Every dot-separated label must match HostLabel, so leading, trailing or doubled dots
            // create empty labels that fail.
            require(cleanHost.length in 1..253 && !cleanHost.contains("://") && !cleanHost.contains('/') && !cleanHost.contains('@') && cleanHost.split('.').all(HostLabel::matches)) { "Enter a valid printer hostname or IPv4 address." }
            require(port in MIN_RAW_PRINT_PORT..MAX_PORT) { "Raw printer port must be between $MIN_RAW_PRINT_PORT and $MAX_PORT." }
            return NetworkPrinterEndpoint(cleanHost, port)
        }

        fun parse(id: String): NetworkPrinterEndpoint {
            require(id.startsWith(SCHEME)) { "Configured network printer endpoint is invalid." }
            val withoutScheme = id.removePrefix(SCHEME)
            val separator = withoutScheme.lastIndexOf(':')
            // Rejects an empty host, where the colon comes first, and an empty port, where the
            // colon comes last.
            require(separator > 0 && separator < withoutScheme.lastIndex) { "Configured network printer endpoint is invalid." }
            val port = withoutScheme.substring(separator + 1).toIntOrNull()
                ?: throw IllegalArgumentException("Configured network printer endpoint is invalid.")
            return create(withoutScheme.substring(0, separator), port)
        }
    }
}
