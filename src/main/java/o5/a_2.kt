package o5

import android.content.Context
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore

interface a_2 {
    fun F(context: Context, core: PdfiumCore, password: String?): PdfDocument
}
