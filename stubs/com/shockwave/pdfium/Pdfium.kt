// Stand-in for the native PDF library, which no registry serves: it only holds what it is handed.
package com.shockwave.pdfium

import android.os.ParcelFileDescriptor

/** An opened PDF: the file's descriptor and its password. */
class PdfDocument(val fd: ParcelFileDescriptor?, val password: String?)

class PdfiumCore {
    /** Opens the document behind [fd]. */
    fun newDocument(fd: ParcelFileDescriptor?, password: String?): PdfDocument = PdfDocument(fd, password)
}
