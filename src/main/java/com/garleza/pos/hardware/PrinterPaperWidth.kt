/*
 * Paper widths with their characters per line: 58 mm gives 32, 80 mm gives 48.
 */
package com.garleza.pos.hardware

enum class PrinterPaperWidth(val millimeters: Int, val charactersPerLine: Int) {
    MM_58(58, 32),
    MM_80(80, 48),
}
