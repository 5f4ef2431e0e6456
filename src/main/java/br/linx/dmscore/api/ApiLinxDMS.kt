package br.linx.dmscore.api

import br.linx.dmscore.util.DMSErrorHandler
import br.linx.dmscore.util.exceptions.Linx412Exception
import br.linx.dmscore.util.exceptions.LinxDialogConfirmationException
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

/** The DMS services on the server set in the app's settings. */
class ApiLinxDMS(baseUrl: String, path: String, log: Boolean) : Api(baseUrl, path, log) {

    companion object {
        /**
         * Reads the reply of a DMS request that answers with a status rather than data. A success
         * gives [mensagemSucesso] when [exibirMensagemSucesso], otherwise null (nothing to show).
         * A 409 whose body is {"TextoConfirmacao", "InformacoesComplementares"} asks the user to
         * confirm: LinxDialogConfirmationException. A 412 throws Linx412Exception, any other
         * error an Exception, both with the body's text as DMSErrorHandler.CheckErrorResponse
         * gives it.
         */
        @JvmStatic
        @Throws(LinxDialogConfirmationException::class, Linx412Exception::class, Exception::class)
        fun responseManager(response: Response<*>, mensagemSucesso: String, exibirMensagemSucesso: Boolean): String? {
            if (response.isSuccessful) return if (exibirMensagemSucesso) mensagemSucesso else null
            if (response.code() == 409) {
                val pedido = JSONObject(response.errorBody()!!.string())
                throw LinxDialogConfirmationException(
                    pedido.getString("TextoConfirmacao"), pedido.getString("InformacoesComplementares"))
            }
            val erro = DMSErrorHandler.CheckErrorResponse(HttpException(response))
            if (response.code() == 412) throw Linx412Exception(erro.message.orEmpty())
            throw erro
        }
    }
}
