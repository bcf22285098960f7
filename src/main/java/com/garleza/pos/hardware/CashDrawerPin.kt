/*
 * Maps each drawer pin to the value sent as the pin byte of ESC p.
 */
package com.garleza.pos.hardware

enum class CashDrawerPin(val commandValue: Int) {
    PIN_2(0),
    PIN_5(1)
}
