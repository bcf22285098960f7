package com.garleza.pos.hardware

class EscPosCashDrawerEncoder(
    private val profile: CashDrawerPulseProfile = CashDrawerPulseProfile()
) {
    // ESC p m t1 t2: kick the drawer on pin m with the given pulse on/off times
    fun encode(): ByteArray {
        // toByte keeps the low eight bits, so 255 goes out as 0xFF.
        return byteArrayOf(
            ESC.toByte(),
            'p'.code.toByte(),
            profile.pin.commandValue.toByte(),
            durationUnits(profile.onTimeMillis).toByte(),
            durationUnits(profile.offTimeMillis).toByte()
        )
    }

    // Pulse times are sent in 2 ms units, rounded up and limited to one byte
    private fun durationUnits(milliseconds: Int): Int {
        // Adding 1 rounds odd times up: 120 ms gives 60, 121 ms gives 61.
        val units = (milliseconds + 1) / 2
        return units.coerceIn(1, 255)
    }

    private companion object {
        const val ESC = 0x1B
    }
}
