package br.linx.dmscore.util.print

import android.app.Activity
import android.view.View
import java.io.File

object PrintPDFUtil {

    /**
     * Checks that [pdf] is a PDF file (it exists and starts with "%PDF-") before it is printed,
     * and gives the answer to [callback] on the thread of [view], the screen it is printed from.
     */
    @JvmStatic
    fun validPdf(activity: Activity, view: View, pdf: File, callback: (Boolean, File) -> Unit) {
        val valido = pdf.isFile && ByteArray(5).also { cab -> pdf.inputStream().use { it.read(cab) } }.toString(Charsets.US_ASCII) == "%PDF-"
        view.post { callback(valido, pdf) }
    }
}
