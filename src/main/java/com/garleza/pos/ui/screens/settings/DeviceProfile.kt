package com.garleza.pos.ui.screens.settings

/**
 * J9 is a terminal whose built-in printer adapter (the VENDOR_SDK transport) is installed; any
 * other device is GENERIC.
 */
enum class DeviceProfile {
    GENERIC,
    J9,
}
