/*
 * Carries as its message either the text built from the server's Resposta or, in the no-argument
 * form, the hint of the last recorded LDMException.
 */
package linx.lib.util.net;

import android.text.TextUtils;

import linx.lib.model.Resposta;
import linx.lib.util.LDMException;

/**
 * Erro devolvido pelo servidor (as mensagens da sua Resposta) ou, sem Resposta, a falha de
 * comunicacao registrada por ultimo.
 */
public class ServiceException extends Exception {

    private final Resposta resposta;

    public ServiceException(Resposta resposta) {
        super(mensagem(resposta));
        this.resposta = resposta;
    }

    public ServiceException() {
        // When no failure was recorded, the message falls back to "Sem resposta do servidor.".
        super(LDMException.getException() != null ? LDMException.getException().getDica()
                : "Sem resposta do servidor.");
        this.resposta = null;
    }

    public Resposta getResposta() { return resposta; }

    private static String mensagem(Resposta resposta) {
        if (resposta == null) return "Sem resposta do servidor.";
        // The messages are joined one per line; with none, the error code is shown, so erro 5
        // gives "Erro 5 no servidor.".
        if (resposta.getMensagens() == null || resposta.getMensagens().isEmpty())
            return "Erro " + resposta.getErro() + " no servidor.";
        return TextUtils.join("\n", resposta.getMensagens());
    }
}
