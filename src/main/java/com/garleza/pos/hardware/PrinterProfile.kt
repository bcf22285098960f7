package com.garleza.pos.hardware

/**
 * Receipt layout for one printer: the paper width sets the characters per line.
 */
data class PrinterProfile(
    val paperWidth: PrinterPaperWidth = PrinterPaperWidth.MM_58,
    val charsetName: String = "CP437",
    val feedLines: Int = 4,
    val cutPaper: Boolean = true,
) {
    val paperWidthCharacters: Int
        get() = paperWidth.charactersPerLine
}
