/*
 * Parses the reply to a vehicle save by handing the nested Resposta object to RespostaServico; no
 * other field is read.
 */
package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of MANTER_DADOS_VEICULO: only the status. */
public class ManterDadosVeiculoResposta extends RespostaServico {

    public ManterDadosVeiculoResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
    }
}
