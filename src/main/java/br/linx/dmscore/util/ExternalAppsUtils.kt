package br.linx.dmscore.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Intents that hand a task to another app. */
object ExternalAppsUtils {

    /**
     * Opens WhatsApp's chat with a Brazilian mobile ([celular]: area code and number, digits
     * only) with [mensagem] typed in.
     */
    fun enviaMsgWhatsapp(context: Context, celular: String, mensagem: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=55$celular&text=" + Uri.encode(mensagem)))
}
