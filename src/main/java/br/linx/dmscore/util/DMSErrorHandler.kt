package br.linx.dmscore.util

import android.content.Context
import android.util.Log
import retrofit2.HttpException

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

        /**
         * The error to show for a failed request: for an HttpException with a body, an Exception
         * whose message is the body's text (surrounding quotes dropped, the two-character
         * escapes backslash-n and backslash-r made line breaks); otherwise the throwable itself,
         * wrapped when it is not an Exception.
         */
        @JvmStatic
        fun CheckErrorResponse(throwable: Throwable): Exception {
            if (throwable is HttpException) {
                val corpo = throwable.response()?.errorBody()?.string()
                if (!corpo.isNullOrBlank()) {
                    return Exception(corpo.trim().trim('"').replace("\\n", "\n").replace("\\r", "\r"), throwable)
                }
            }
            return throwable as? Exception ?: Exception(throwable)
        }

        @JvmStatic
        fun Crash(e: Exception) {
            context?.let { IOUtilities.logger(it, "Crash\r\n$info\r\n${Log.getStackTraceString(e)}") }
        }
    }
}
