/*
 * Has no fields of its own; the only thing it reads is the nested status.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of FORMA_PAGAMENTO_ACAO: only its status. */
public class FormaPagamentoAcaoResposta extends RespostaServico {

    /**
     * A missing "Resposta" makes getJSONObject throw JSONException.
     */
    public FormaPagamentoAcaoResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
    }
}
