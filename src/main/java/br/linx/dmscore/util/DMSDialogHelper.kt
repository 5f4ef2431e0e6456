package br.linx.dmscore.util

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import java.util.function.Consumer

/** Dialogs of the DMS screens, shown on the given activity. */
object DMSDialogHelper {

    /** Open progress dialogs by the tag they were shown with. */
    private val progressos = HashMap<String, ProgressDialog>()

    /** Shows a progress dialog that stays until dismissProgressDialog with the same [tag]. */
    @JvmStatic
    fun showProgressDialog(activity: Activity, mensagem: String, titulo: String, tag: String) {
        dismissProgressDialog(tag)
        val dialog = ProgressDialog(activity)
        dialog.setTitle(titulo)
        dialog.setMessage(mensagem)
        dialog.setCancelable(false)
        dialog.show()
        synchronized(progressos) { progressos[tag] = dialog }
    }

    /** Closes the progress dialog of [tag], if open; may be called from any thread. */
    @JvmStatic
    fun dismissProgressDialog(tag: String) {
        synchronized(progressos) { progressos.remove(tag) }?.dismiss()
    }

    /** A message with an OK button. */
    @JvmStatic
    fun showConfirmDialog(activity: Activity, mensagem: String?, titulo: String) {
        AlertDialog.Builder(activity).setTitle(titulo).setMessage(mensagem)
            .setPositiveButton("OK", null).show()
    }

    /** A yes/no question: "Sim" calls [sim] with true, "Não" calls [nao] with false. */
    @JvmStatic
    fun showQuestionDialog(activity: Activity, mensagem: String?, sim: Consumer<Boolean>, nao: Consumer<Boolean>, titulo: String) {
        AlertDialog.Builder(activity).setTitle(titulo).setMessage(mensagem).setCancelable(false)
            .setPositiveButton("Sim") { _, _ -> sim.accept(true) }
            .setNegativeButton("Não") { _, _ -> nao.accept(false) }
            .show()
    }
}
