/*
 * Reads the save reply: RespostaServico takes the required "Resposta" block, and the sheet number
 * comes from optInt, so a missing or unparseable value gives 0.
 */
package linx.lib.model.fichaAtendimento;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of MANTER_FICHA_ATENDIMENTO: the number the stored sheet was given. */
public class ManterFichaAtendimentoResposta extends RespostaServico {

    private int numeroFichaAtendimento;

    public ManterFichaAtendimentoResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        numeroFichaAtendimento = jsonObj.optInt("NumeroFichaAtendimento");
    }

    public int getNumeroFichaAtendimento() {
        return numeroFichaAtendimento;
    }
}
