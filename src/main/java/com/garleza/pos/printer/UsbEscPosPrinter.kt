package com.garleza.pos.printer

fun resolveUsbPrinterPort(
    configuredId: String,
    ports: List<UsbPrinterPort>,
): UsbPrinterPort? {
    val configured = runCatching { UsbPrinterIdentity.parse(configuredId) }.getOrElse {
        return null
    }
    ports.firstOrNull { it.identity == configured }?.let { return it }
    // Falls back to a same-model port only when exactly one is connected.
    return ports
        .filter { port -> port.identity.sameModel(configured) }
        .singleOrNull()
}
