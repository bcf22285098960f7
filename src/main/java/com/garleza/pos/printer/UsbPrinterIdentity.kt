/*
 * Builds and parses the saved USB printer id. The id holds the vendor and product as four
 * lower-case hex digits each, plus a 32-character token hashed from a local instance key.
 */
package com.garleza.pos.printer

import java.security.MessageDigest
import java.util.Locale

data class UsbPrinterIdentity private constructor(
    val vendorId: Int,
    val productId: Int,
    val instanceToken: String,
) {
    val id = String.format(
        Locale.ROOT,
        "usb://%04x:%04x/%s",
        vendorId,
        productId,
        instanceToken,
    )

    /**
     * Ignores the token, so resolveUsbPrinterPort can fall back to a port of the same model.
     */
    fun sameModel(other: UsbPrinterIdentity): Boolean =
        vendorId == other.vendorId && productId == other.productId

    companion object {
        // Only lower-case hex tokens of 16 bytes are accepted.
        private val EncodedId = Regex("^usb://([0-9a-f]{4}):([0-9a-f]{4})/([0-9a-f]{32})$")

        fun create(vendorId: Int, productId: Int, localInstanceKey: String): UsbPrinterIdentity {
            require(vendorId in 0..0xffff && productId in 0..0xffff) {
                "USB printer vendor and product identifiers are invalid."
            }
            require(localInstanceKey.isNotBlank()) {
                "USB printer instance is invalid."
            }
            // Only the first 16 of the 32 SHA-256 bytes are kept, at two hex digits each, which
            // gives the 32 characters the regex expects.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(localInstanceKey.toByteArray(Charsets.UTF_8))
            return UsbPrinterIdentity(
                vendorId = vendorId,
                productId = productId,
                instanceToken = digest
                    .take(16)
                    .joinToString(separator = "") { "%02x".format(Locale.ROOT, it.toInt() and 0xff) },
            )
        }

        /**
         * Any other form, upper-case hex included, throws IllegalArgumentException. Four hex
         * digits always parse within 0..0xffff.
         */
        fun parse(id: String): UsbPrinterIdentity {
            val match = EncodedId.matchEntire(id)
                ?: throw IllegalArgumentException("Configured USB printer identity is invalid.")
            return UsbPrinterIdentity(
                vendorId = match.groupValues[1].toInt(16),
                productId = match.groupValues[2].toInt(16),
                instanceToken = match.groupValues[3],
            )
        }
    }
}
