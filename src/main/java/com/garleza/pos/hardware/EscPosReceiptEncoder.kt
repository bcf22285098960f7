/*
 * Builds one ESC/POS byte stream for a receipt: printer reset, a centred bold heading and receipt
 * number, then a left-aligned dash separator, the cleaned payload, blank feed lines and an
 * optional partial cut. Text is encoded in the profile's charset, or in US-ASCII when looking that
 * charset up throws.
 */
package com.garleza.pos.hardware

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

class EscPosReceiptEncoder(private val profile: PrinterProfile = PrinterProfile()) {
    fun encode(job: ReceiptPrintJob): ByteArray {
        val charset = runCatching { Charset.forName(profile.charsetName) }
            .getOrDefault(Charsets.US_ASCII)
        val output = ByteArrayOutputStream()

        // Initialize printer, center alignment, bold on
        output.write(ESC)
        output.write('@'.code)
        output.write(ESC)
        output.write('a'.code)
        output.write(1)
        output.write(ESC)
        output.write('E'.code)
        output.write(1)
        // The fixed heading text skips sanitize, unlike the receipt number and payload.
        output.write(copyHeading(job).toByteArray(charset))
        output.write('\n'.code)
        output.write(sanitize(job.receiptNumber, maximumCharacters = 160).toByteArray(charset))
        output.write('\n'.code)
        // Bold off, left alignment
        output.write(ESC)
        output.write('E'.code)
        output.write(0)
        output.write(ESC)
        output.write('a'.code)
        output.write(0)
        output.write(separator().toByteArray(charset))
        output.write('\n'.code)
        output.write(sanitize(job.printablePayload, maximumCharacters = MAX_PAYLOAD_CHARACTERS).toByteArray(charset))
        // A feedLines of zero or less writes nothing, leaving the payload's last line
        // unterminated.
        repeat(profile.feedLines) { output.write('\n'.code) }
        if (profile.cutPaper) {
            // GS V 66 0: feed and partial cut
            output.write(GS)
            output.write('V'.code)
            output.write(66)
            output.write(0)
        }
        return output.toByteArray()
    }

    private fun copyHeading(job: ReceiptPrintJob): String {
        return when (job.copyType) {
            ReceiptCopyType.ORIGINAL -> "RECEIPT"
            ReceiptCopyType.REPRINT -> "REPRINT COPY"
            ReceiptCopyType.TEST -> "EMALI2 PRINTER TEST"
        }
    }

    /**
     * The width is counted in characters, so a width of 0 gives an empty separator line.
     */
    private fun separator(): String = "-".repeat(profile.paperWidthCharacters)

    // Normalizes line endings, drops control characters except newline and tab, and truncates
    private fun sanitize(value: String, maximumCharacters: Int): String {
        // CRLF is replaced before a lone CR, so a Windows line ending becomes one newline, not
        // two. Limits count UTF-16 chars, not encoded bytes. trimEnd runs after take, so the
        // result can be shorter than maximumCharacters.
        return value
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .filter { it == '\n' || it == '\t' || !it.isISOControl() }
            .take(maximumCharacters)
            .trimEnd()
    }

    private companion object {
        const val ESC = 0x1B
        const val GS = 0x1D
        const val MAX_PAYLOAD_CHARACTERS = 12_000
    }
}
