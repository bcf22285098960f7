/*
 * Tags a receipt print job with the kind of copy printed.
 */
package com.garleza.pos.hardware

enum class ReceiptCopyType {
    ORIGINAL,
    REPRINT,
    TEST,
}
