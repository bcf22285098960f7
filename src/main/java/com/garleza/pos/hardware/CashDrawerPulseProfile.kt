/*
 * Describes one drawer kick pulse: the pin plus the on and off times in milliseconds.
 */
package com.garleza.pos.hardware

data class CashDrawerPulseProfile(
    val pin: CashDrawerPin = CashDrawerPin.PIN_2,
    val onTimeMillis: Int = 120,
    val offTimeMillis: Int = 240
) {
    init {
        // 2..510 ms becomes 1..255 two-millisecond units in the encoder, e.g. (510 + 1) / 2 = 255.
        require(onTimeMillis in 2..510) { "Drawer on-time must be between 2 and 510 milliseconds" }
        require(offTimeMillis in 2..510) { "Drawer off-time must be between 2 and 510 milliseconds" }
    }
}
