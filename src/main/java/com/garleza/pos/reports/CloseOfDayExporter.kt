/*
 * Builds a close-of-day export from one payload: a CSV file and a paginated PDF written under the
 * app's cache directory, returned with content URIs, file names, an email subject and a body for
 * sharing. createSharePackage is the only public entry point; it derives a base file name from the
 * store name and generation time, writes the CSV from buildCsv, then the PDF through writePdf,
 * which lays out the lines from buildPdfLines, and finally wraps both files with FileProvider. All
 * outputs read the same payload fields and share the money and date helpers at the end, so amounts
 * appear the same way everywhere. No state is kept between calls.
 */
package com.garleza.pos.reports

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object CloseOfDayExporter {
    /**
     * Both files are written before any URI is resolved, so a failed write throws before a share
     * package exists; getUriForFile throws IllegalArgumentException unless the app's FileProvider
     * paths cover cacheDir/reports.
     */
    fun createSharePackage(context: Context, payload: CloseOfDayExportPayload): CloseOfDaySharePackage {
        // Runs of characters outside a-z and 0-9 collapse to one dash, and edge dashes are
        // trimmed, so "Main St. #4" becomes "main-st-4"; a name with no letters or digits, such as
        // "!!!", trims to blank and falls back to "store".
        val storeSlug = payload.storeName
            .lowercase()
            .replace(Regex("[^a-z0-9]+"), "-")
            .trim('-')
            .ifBlank { "store" }
        // Rendered in the payload's own zone, and ZoneId.of throws for an unknown zone id. Two
        // exports for the same store in the same second share a base name, so the later one
        // overwrites both files.
        val timestamp = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")
            .withZone(ZoneId.of(payload.timeZone))
            .format(payload.generatedAt)
        val baseName = "close-of-day-$storeSlug-$timestamp"
        // mkdirs returns false when the directory already exists, which is why its result is
        // ignored.
        val exportDir = File(context.cacheDir, "reports").apply { mkdirs() }
        val csvFile = File(exportDir, "$baseName.csv")
        val pdfFile = File(exportDir, "$baseName.pdf")

        csvFile.writeText(buildCsv(payload))
        writePdf(pdfFile, payload)

        // The authority is derived from the package name, so it has to match the provider
        // authority declared in the manifest.
        val authority = "${context.packageName}.fileprovider"
        return CloseOfDaySharePackage(
            csvUri = FileProvider.getUriForFile(context, authority, csvFile),
            pdfUri = FileProvider.getUriForFile(context, authority, pdfFile),
            csvName = csvFile.name,
            pdfName = pdfFile.name,
            subject = "Close of day pack • ${payload.storeName} • ${formatter(payload).format(payload.generatedAt)}",
            body = buildEmailBody(payload),
        )
    }

    /**
     * Sections are separated by blank rows, and each section after the tender mix starts with its
     * own header row, so rows range from three columns (Close) to six (Recent Sales).
     */
    private fun buildCsv(payload: CloseOfDayExportPayload): String {
        val rows = buildList {
            add("Section,Label,Value")
            add("Header,Store,${payload.storeName.csvEscape()}")
            add("Header,Store Alias,${payload.storeAlias.csvEscape()}")
            add("Header,Terminal,${payload.terminalCode.csvEscape()}")
            add("Header,Cashier,${payload.cashierName.csvEscape()}")
            add("Header,Session Ref,${payload.sessionRef.csvEscape()}")
            add("Header,Generated At,${formatter(payload).format(payload.generatedAt).csvEscape()}")
            add("")
            add("Close,Opening Float,${payload.openingFloat.asMoney(payload.currency)}")
            add("Close,Expected Cash,${payload.expectedCash.asMoney(payload.currency)}")
            add("Close,Counted Cash,${payload.countedCash.asMoney(payload.currency)}")
            add("Close,Variance,${payload.variance.asMoney(payload.currency)}")
            add("Close,Gross Sales,${payload.grossSales.asMoney(payload.currency)}")
            add("Close,Paid Sales,${payload.paidSales.asMoney(payload.currency)}")
            add("Close,Refunded Sales,${payload.refundedSales.asMoney(payload.currency)}")
            add("Close,Outstanding Sales,${payload.outstandingSales.asMoney(payload.currency)}")
            add("Close,Pending Electronic Tenders,${payload.pendingElectronicTenders}")
            add("Close,Pending Sync Jobs,${payload.syncQueueCount}")
            add("")
            // Cash is not read from the payload but derived: expected cash 250.00 minus opening
            // float 100.00 gives 150.00.
            add("Tender Mix,Cash,${(payload.expectedCash - payload.openingFloat).normalized().asMoney(payload.currency)}")
            add("Tender Mix,Card,${payload.cardCaptured.asMoney(payload.currency)}")
            add("Tender Mix,Wallet,${payload.walletCaptured.asMoney(payload.currency)}")
            add("Tender Mix,QR,${payload.qrCaptured.asMoney(payload.currency)}")
            add("Tender Mix,Mobile Money,${payload.mobileMoneyCaptured.asMoney(payload.currency)}")
            add("Tender Mix,Loyalty Points,${payload.loyaltyPointsCaptured.asMoney(payload.currency)}")
            add("")
            add("Terminal Rollup,Terminal Code,Sale Count,Paid Amount")
            // A null reconciliation yields no terminal rows, only the header, and a terminal with
            // a null paid amount is written as 0.00.
            payload.remoteReconciliation?.terminals.orEmpty().forEach { terminal ->
                add(
                    "Terminal Rollup,${terminal.terminalCode.csvEscape()},${terminal.saleCount},${(terminal.paidAmount ?: BigDecimal.ZERO).normalized().asMoney(payload.currency)}",
                )
            }
            add("")
            add("Exceptions,Severity,Title,Detail")
            payload.exceptions.forEach { exception ->
                add("Exceptions,${exception.severity},${exception.title.csvEscape()},${exception.detail.csvEscape()}")
            }
            add("")
            add("Recent Sales,Sale Reference,Status,Total,Paid,Refunded")
            // Unlike the PDF, every recent sale is written, each in its own currency; a sale with
            // no reference falls back to its local id.
            payload.recentSales.forEach { sale ->
                add(
                    buildString {
                        append("Recent Sales,")
                        append((sale.sale.saleReference ?: sale.sale.localSaleId).csvEscape())
                        append(',')
                        append(sale.sale.saleStatus.csvEscape())
                        append(',')
                        append(sale.sale.totalAmount.asMoney(sale.sale.currency))
                        append(',')
                        append(sale.sale.paidAmount.asMoney(sale.sale.currency))
                        append(',')
                        append(sale.sale.refundedAmount.asMoney(sale.sale.currency))
                    },
                )
            }
            add("")
            add("Sign-Off,Supervisor,${payload.supervisorName.csvEscape()}")
            add("Sign-Off,Reason,${payload.signOffReason.csvEscape()}")
        }
        // The postfix gives the file a trailing newline after the last sign-off row.
        return rows.joinToString(separator = "\n", postfix = "\n")
    }

    /**
     * Page size is given in PDF points; every page repeats the title, store name and generation
     * time, then draws up to 44 body lines.
     */
    private fun writePdf(file: File, payload: CloseOfDayExportPayload) {
        val pdf = PdfDocument()
        val pageWidth = 595
        val pageHeight = 842
        val margin = 40f
        val lineHeight = 14f
        val maxLinesPerPage = 44
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 11f
            color = Color.BLACK
        }
        val headingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 18f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.parseColor("#FF2A00")
        }
        val boldPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 11f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.BLACK
        }
        val lines = buildPdfLines(payload)
        // Ceiling division: 44 lines give one page and 45 give two. buildPdfLines always returns
        // the fixed section lines, so at least one page is made.
        val pageCount = (lines.size / maxLinesPerPage) + if (lines.size % maxLinesPerPage == 0) 0 else 1
        repeat(pageCount) { pageIndex ->
            val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageIndex + 1).create()
            val page = pdf.startPage(pageInfo)
            val canvas = page.canvas
            // After the repeated header, body text starts at y = 52 + 24 + 18 + 28 = 122.
            var y = 52f
            canvas.drawText("emali2 POS Close of Day", margin, y, headingPaint)
            y += 24f
            canvas.drawText(payload.storeName, margin, y, boldPaint)
            y += 18f
            canvas.drawText("Generated ${formatter(payload).format(payload.generatedAt)}", margin, y, textPaint)
            y += 28f
            // Each page takes its own 44-line slice of the full list, so a section can continue
            // across a page break without its heading.
            lines
                .drop(pageIndex * maxLinesPerPage)
                .take(maxLinesPerPage)
                .forEach { line ->
                    val paint = if (line.startsWith("# ")) boldPaint else textPaint
                    val text = line.removePrefix("# ")
                    canvas.drawText(text, margin, y, paint)
                    // Lines marked with "# " are section headings: drawn bold and followed by 4
                    // extra points of spacing.
                    y += if (line.startsWith("# ")) lineHeight + 4f else lineHeight
                }
            pdf.finishPage(page)
        }
        // PdfDocument only writes once every page is finished, so this has to follow the loop; use
        // closes the stream, and close then releases the document.
        file.outputStream().use(pdf::writeTo)
        pdf.close()
    }

    /**
     * Returns display lines in which a leading "# " marks a heading for writePdf to style; empty
     * strings become blank spacer lines.
     */
    private fun buildPdfLines(payload: CloseOfDayExportPayload): List<String> {
        return buildList {
            add("# Header")
            add("Store alias: ${payload.storeAlias}")
            add("Terminal: ${payload.terminalCode}")
            add("Cashier: ${payload.cashierName}")
            add("Session: ${payload.sessionRef}")
            add("")
            add("# Close Summary")
            add("Opening float: ${payload.openingFloat.asMoney(payload.currency)}")
            add("Expected cash: ${payload.expectedCash.asMoney(payload.currency)}")
            add("Counted cash: ${payload.countedCash.asMoney(payload.currency)}")
            add("Variance: ${payload.variance.asMoney(payload.currency)}")
            add("Gross sales: ${payload.grossSales.asMoney(payload.currency)}")
            add("Paid sales: ${payload.paidSales.asMoney(payload.currency)}")
            add("Refunded sales: ${payload.refundedSales.asMoney(payload.currency)}")
            add("Outstanding sales: ${payload.outstandingSales.asMoney(payload.currency)}")
            add("Pending electronic tenders: ${payload.pendingElectronicTenders}")
            add("Pending sync jobs: ${payload.syncQueueCount}")
            add("")
            add("# Tender Mix")
            add("Cash: ${(payload.expectedCash - payload.openingFloat).normalized().asMoney(payload.currency)}")
            add("Card: ${payload.cardCaptured.asMoney(payload.currency)}")
            add("Wallet: ${payload.walletCaptured.asMoney(payload.currency)}")
            add("QR: ${payload.qrCaptured.asMoney(payload.currency)}")
            add("Mobile money: ${payload.mobileMoneyCaptured.asMoney(payload.currency)}")
            add("Loyalty points: ${payload.loyaltyPointsCaptured.asMoney(payload.currency)}")
            add("")
            add("# Terminal Rollup")
            // An empty or missing reconciliation prints a placeholder sentence instead of leaving
            // the section blank.
            payload.remoteReconciliation?.terminals.orEmpty().let { terminals ->
                if (terminals.isEmpty()) {
                    add("No remote terminal comparison available in this export.")
                } else {
                    terminals.forEach { terminal ->
                        add(
                            "${terminal.terminalCode} • ${terminal.saleCount} sales • ${(terminal.paidAmount ?: BigDecimal.ZERO).normalized().asMoney(payload.currency)}",
                        )
                    }
                }
            }
            add("")
            add("# Exceptions")
            if (payload.exceptions.isEmpty()) {
                add("No operational exceptions captured.")
            } else {
                payload.exceptions.forEach { exception ->
                    add("${exception.severity} • ${exception.title} • ${exception.detail}")
                }
            }
            add("")
            add("# Recent Sales")
            // Only the first ten sales are listed here, while the CSV lists them all.
            payload.recentSales.take(10).forEach { sale ->
                add(
                    "${sale.sale.saleReference ?: sale.sale.localSaleId} • ${sale.sale.saleStatus} • ${sale.sale.totalAmount.asMoney(sale.sale.currency)}",
                )
            }
            add("")
            add("# Sign-Off")
            add("Supervisor: ${payload.supervisorName}")
            add("Reason: ${payload.signOffReason}")
        }
    }

    /**
     * A short plain-text summary for the share email, each line ending in a newline.
     */
    private fun buildEmailBody(payload: CloseOfDayExportPayload): String {
        return buildString {
            append("Close of day pack attached for ${payload.storeName}.").append('\n')
            append('\n')
            append("Supervisor: ${payload.supervisorName}").append('\n')
            append("Reason: ${payload.signOffReason}").append('\n')
            append("Expected cash: ${payload.expectedCash.asMoney(payload.currency)}").append('\n')
            append("Counted cash: ${payload.countedCash.asMoney(payload.currency)}").append('\n')
            append("Variance: ${payload.variance.asMoney(payload.currency)}").append('\n')
            append("Paid sales: ${payload.paidSales.asMoney(payload.currency)}").append('\n')
            append("Pending electronic tenders: ${payload.pendingElectronicTenders}").append('\n')
        }
    }

    /**
     * Rounds to two places with HALF_UP, so 12.345 becomes 12.35, 12.344 becomes 12.34 and -0.005
     * becomes -0.01.
     */
    private fun BigDecimal.normalized(): BigDecimal = setScale(2, RoundingMode.HALF_UP)

    /**
     * The currency code is trimmed and upper-cased in the root locale, so " usd " with 12.345
     * gives "USD 12.35"; toPlainString never uses exponent notation.
     */
    private fun BigDecimal.asMoney(currency: String): String = "${currency.trim().uppercase(Locale.ROOT)} ${normalized().toPlainString()}"

    /**
     * Always wraps the value in quotes and doubles any inner quotes, so He said "Hi" becomes "He
     * said ""Hi""", keeping commas and quotes inside one field.
     */
    private fun String.csvEscape(): String = "\"${replace("\"", "\"\"")}\""

    /**
     * A new formatter is built on each call, with minute precision in the payload's zone; it is
     * used for the subject, the CSV header and each PDF page.
     */
    private fun formatter(payload: CloseOfDayExportPayload): DateTimeFormatter {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of(payload.timeZone))
    }
}
