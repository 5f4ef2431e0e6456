package br.linx.dmscore.views.pdf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.print.PrintManager
import br.linx.dmscore.util.print.PrintPdfAdapter
import java.io.File

/**
 * Sends a PDF file to the system's print screen, where it is previewed and printed, and closes
 * when the print job ends.
 */
class VisualizarPdfActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pdf = File(intent.getStringExtra(EXTRA_PDF)!!)
        val documento = intent.getStringExtra(EXTRA_DOCUMENTO)!!
        (getSystemService(Context.PRINT_SERVICE) as PrintManager)
            .print(intent.getStringExtra(EXTRA_TRABALHO)!!, PrintPdfAdapter(pdf, documento, Runnable { finish() }), null)
    }

    companion object {
        private const val EXTRA_PDF = "pdf"
        private const val EXTRA_TRABALHO = "nome_trabalho"
        private const val EXTRA_DOCUMENTO = "nome_documento"

        /**
         * Builds the intent that prints [pdf] as the print job [nomeTrabalho] and the document
         * [nomeDocumento], and gives it to [iniciar] to start it.
         */
        @JvmStatic
        fun createActivity(context: Context, pdf: File, nomeTrabalho: String, nomeDocumento: String, iniciar: (Intent) -> Unit) {
            iniciar(Intent(context, VisualizarPdfActivity::class.java)
                .putExtra(EXTRA_PDF, pdf.absolutePath)
                .putExtra(EXTRA_TRABALHO, nomeTrabalho)
                .putExtra(EXTRA_DOCUMENTO, nomeDocumento))
        }
    }
}
