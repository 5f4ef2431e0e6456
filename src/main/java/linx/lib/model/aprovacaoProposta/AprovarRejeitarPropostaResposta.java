/*
 * Hands the reply's required "Resposta" object to RespostaServico; a reply without that key throws
 * JSONException before anything else is read.
 */
package linx.lib.model.aprovacaoProposta;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of APROVAR_REJEITAR_PROPOSTA: only its status block.
 */
public class AprovarRejeitarPropostaResposta extends RespostaServico {

    public AprovarRejeitarPropostaResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
    }
}
