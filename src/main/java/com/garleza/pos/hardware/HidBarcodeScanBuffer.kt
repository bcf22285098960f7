/*
 * Gathers keystrokes from a keyboard-emulating scanner and returns the buffered text when a
 * terminator event arrives with at least minimumLength characters. A gap longer than
 * maximumInterKeyMillis, or an earlier timestamp, drops the partial buffer first. Control
 * characters are ignored, and overflow discards everything collected so far.
 */
package com.garleza.pos.hardware

class HidBarcodeScanBuffer(
    private val minimumLength: Int = 3,
    private val maximumLength: Int = 128,
    private val maximumInterKeyMillis: Long = 100
) {
    private val buffer = StringBuilder()
    private var lastEventAtMillis: Long? = null

    init {
        require(minimumLength > 0) { "Minimum barcode length must be positive" }
        require(maximumLength >= minimumLength) { "Maximum barcode length must not be less than minimum length" }
        require(maximumInterKeyMillis > 0) { "Maximum inter-key time must be positive" }
    }

    fun accept(character: Char?, terminator: Boolean, eventAtMillis: Long): String? {
        // Keys arriving too slowly or out of order are treated as manual typing, not a scan
        val last = lastEventAtMillis
        if (last != null && (eventAtMillis < last || eventAtMillis - last > maximumInterKeyMillis)) reset()
        lastEventAtMillis = eventAtMillis

        if (terminator) {
            // With minimumLength 3, a terminator after "12" returns null and still clears the
            // buffer.
            val value = if (buffer.length >= minimumLength) buffer.toString() else null
            reset()
            return value
        }
        if (character == null || character.isISOControl()) return null
        if (buffer.length >= maximumLength) {
            // With maximumLength 128, the 129th character empties the buffer and is itself
            // dropped.
            reset()
            return null
        }
        buffer.append(character)
        return null
    }

    fun reset() {
        buffer.clear()
        lastEventAtMillis = null
    }
}
