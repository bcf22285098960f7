// Device stand-in: the native side of android.graphics.pdf.PdfDocument, which Robolectric lacks (its
// document handle stays 0, so the first startPage throws "document is closed!"). As a Robolectric
// shadow (@Config(shadows = [PdfDocumentStandIn::class])) it hands out a document handle and
// Robolectric canvases for the pages, lets the Java side keep its page bookkeeping, and writes a
// valid PDF with one blank page per finished page at that page's size. What was drawn on the
// canvases is not rendered.
package com.garleza.pos.stubs.pdf

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    @RealObject
    private lateinit var document: PdfDocument

    @Implementation
    protected fun nativeCreateDocument(): Long = 1L

    @Implementation
    protected fun nativeFinishPage(nativeDocument: Long) = Unit

    @Implementation
    protected fun nativeClose(nativeDocument: Long) = Unit

    @Implementation
    protected fun nativeWriteTo(nativeDocument: Long, out: OutputStream, chunk: ByteArray) {
        val pages = document.pages
        val objects = buildList {
            add("<< /Type /Catalog /Pages 2 0 R >>")
            add("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${it + 3} 0 R" }}] /Count ${pages.size} >>")
            pages.forEach { add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${it.pageWidth} ${it.pageHeight}] >>") }
        }
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        pdf.write("%PDF-1.4\n".toByteArray(Charsets.US_ASCII))
        objects.forEachIndexed { index, body ->
            offsets += pdf.size()
            pdf.write("${index + 1} 0 obj\n$body\nendobj\n".toByteArray(Charsets.US_ASCII))
        }
        val xref = pdf.size()
        val trailer = buildString {
            append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { append("%010d 00000 n \n".format(it)) }
            append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        }
        pdf.write(trailer.toByteArray(Charsets.US_ASCII))
        out.write(pdf.toByteArray())
    }

    companion object {
        @JvmStatic
        @Implementation
        fun nativeStartPage(
            nativeDocument: Long,
            pageWidth: Int,
            pageHeight: Int,
            contentLeft: Int,
            contentTop: Int,
            contentRight: Int,
            contentBottom: Int,
        ): Long =
            // A canvas handle from Robolectric's own canvas registry, which finishPage releases.
            ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
    }
}
