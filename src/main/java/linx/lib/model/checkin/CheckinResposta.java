package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of a check-in operation without data (EXCLUIR_CHECKIN): only the status. */
public class CheckinResposta extends RespostaServico {

    public CheckinResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
    }
}
