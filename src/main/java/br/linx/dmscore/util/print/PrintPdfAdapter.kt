/*
 * Feeds an already-built PDF to the Android print framework. Layout reports a document without
 * computing its pages, and write copies the file's bytes unchanged into the destination the
 * framework supplies.
 */
package br.linx.dmscore.util.print

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Prints an existing PDF file as the document [nomeDocumento]; [aoTerminar] runs when the print
 * job is finished (printed or cancelled).
 */
class PrintPdfAdapter(
    private val pdf: File,
    private val nomeDocumento: String,
    private val aoTerminar: Runnable
) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback, extras: Bundle?
    ) {
        // A layout that is cancelled before it reports must be answered with onLayoutCancelled and
        // nothing else.
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        // No page count is set, and true marks the layout as changed on every call, even a
        // repeated call with the same attributes.
        callback.onLayoutFinished(
            PrintDocumentInfo.Builder(nomeDocumento).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true)
    }

    override fun onWrite(
        pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback
    ) {
        try {
            // The whole file is copied whatever page ranges were asked for, so the reply reports
            // ALL_PAGES. Both streams are closed before the callback.
            pdf.inputStream().use { entrada -> FileOutputStream(destination.fileDescriptor).use { entrada.copyTo(it) } }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: IOException) {
            // A read or write failure ends the job with the exception's message.
            callback.onWriteFailed(e.message)
        }
    }

    override fun onFinish() {
        aoTerminar.run()
    }
}
