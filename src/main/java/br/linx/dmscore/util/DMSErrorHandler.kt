package br.linx.dmscore.util

import android.content.Context
import android.util.Log

/**
 * Records errors of the app with the logged-in user's data. Created once by the Application;
 * [appSecret] names the app to a crash-report service, which is not used here: errors go to the
 * local log (IOUtilities.logger).
 */
class DMSErrorHandler(context: Context, appSecret: String) {

    init {
        DMSErrorHandler.context = context.applicationContext
    }

    companion object {
        private var context: Context? = null
        private var info = ""

        /** The branch and user that later errors are recorded with (set at log-in). */
        @JvmStatic
        fun setInfo(codigoFilial: String?, nomeFilial: String?, bandeira: String?, codigoUsuario: String?, nomeUsuario: String?) {
            info = "Filial: $codigoFilial - $nomeFilial ($bandeira)\r\nUsuário: $codigoUsuario - $nomeUsuario"
        }

        @JvmStatic
        fun Crash(e: Exception) {
            context?.let { IOUtilities.logger(it, "Crash\r\n$info\r\n${Log.getStackTraceString(e)}") }
        }
    }
}
