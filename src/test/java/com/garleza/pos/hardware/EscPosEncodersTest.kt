/*
 * Checks the exact bytes of the receipt and cash drawer encoders against literal printer command
 * sequences.
 */
package com.garleza.pos.hardware

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class EscPosEncodersTest {
    @Test
    fun receiptBytesFollowTheProfileAndStripControlCharacters() {
        val bytes = EscPosReceiptEncoder(PrinterProfile(PrinterPaperWidth.MM_80, feedLines = 2)).encode(
            ReceiptPrintJob(
                jobId = "job-1",
                receiptNumber = "R-100",
                printablePayload = "Tea x1\u001B@\r\nTotal 5.00\r\n",
                copyType = ReceiptCopyType.REPRINT,
            ),
        )

        // For 80 mm paper the separator is 48 dashes; the payload's escape character is dropped
        // and CRLF becomes LF.
        val expected = byteArrayOf(0x1B, '@'.code.toByte(), 0x1B, 'a'.code.toByte(), 1, 0x1B, 'E'.code.toByte(), 1) +
            "REPRINT COPY\nR-100\n".toByteArray() +
            byteArrayOf(0x1B, 'E'.code.toByte(), 0, 0x1B, 'a'.code.toByte(), 0) +
            ("-".repeat(48) + "\nTea x1@\nTotal 5.00\n\n").toByteArray() +
            byteArrayOf(0x1D, 'V'.code.toByte(), 66, 0)
        assertArrayEquals(expected, bytes)
    }

    @Test
    fun drawerKickUsesThePinAndRoundsPulseTimesToTwoMillisecondUnits() {
        assertArrayEquals(byteArrayOf(0x1B, 0x70, 0, 60, 120), EscPosCashDrawerEncoder().encode())
        // Pin 5 is sent as 1; 121 ms in 2 ms units is 60.5, rounded to 61, and 510 ms gives 255,
        // 0xFF.
        assertArrayEquals(
            byteArrayOf(0x1B, 0x70, 1, 61, 0xFF.toByte()),
            EscPosCashDrawerEncoder(CashDrawerPulseProfile(CashDrawerPin.PIN_5, onTimeMillis = 121, offTimeMillis = 510)).encode(),
        )
    }
}
