package com.garleza.pos.db

/**
 * Whether a print job is a receipt's original print or a reprint.
 */
enum class PrintCopyType { ORIGINAL, REPRINT }
