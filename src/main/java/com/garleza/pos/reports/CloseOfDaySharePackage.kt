/*
 * Bundles a close-of-day CSV and PDF with a message subject and body, and builds one share intent
 * that attaches both files.
 */
package com.garleza.pos.reports

import android.content.Intent
import android.net.Uri

data class CloseOfDaySharePackage(
    val csvUri: Uri,
    val pdfUri: Uri,
    val csvName: String,
    val pdfName: String,
    val subject: String,
    val body: String
) {
    fun shareIntent(): Intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
        type = "application/octet-stream"
        // Both URIs go in one list under EXTRA_STREAM, so the receiver gets the CSV first and the
        // PDF second.
        putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(csvUri, pdfUri))
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, body)
        // This flag lets the receiving app read the attached URIs without holding its own
        // permission.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
