/*
 * Reads the reply's status and the appraisal code.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of MANTER_AVALIACAO_SEMINOVO: the code of the appraisal kept. */
public class ManterAvaliacaoSeminovoResposta extends RespostaServico {

    private final String codigoAvaliacaoSeminovo;

    public ManterAvaliacaoSeminovoResposta(JSONObject o) throws JSONException {
        super(o.getJSONObject("Resposta"));
        // optString gives an empty string, not null, when the reply lacks the code.
        codigoAvaliacaoSeminovo = o.optString("CodigoAvaliacaoSeminovo");
    }

    public String getCodigoAvaliacaoSeminovo() { return codigoAvaliacaoSeminovo; }
}
