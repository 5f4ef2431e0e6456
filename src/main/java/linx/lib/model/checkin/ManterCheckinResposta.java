package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of MANTER_CHECKIN: the check-in's code (new when it was started) and the code of the
 * agenda (contact) it is kept under. Both may be absent when Erro is not 0.
 */
public class ManterCheckinResposta extends RespostaServico {

    private int codigoCheckin;
    private String codigoAgendaManter;

    private static class ManterCheckinRespostaKeys {
        public static final String CODIGO_CHECKIN = "CodigoCheckin";
        public static final String CODIGO_AGENDA = "CodigoAgenda";
    }

    public ManterCheckinResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        codigoCheckin = jsonObj.optInt(ManterCheckinRespostaKeys.CODIGO_CHECKIN);
        codigoAgendaManter = jsonObj.optString(ManterCheckinRespostaKeys.CODIGO_AGENDA, null);
    }

    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    public String getCodigoAgendaManter() {
        return codigoAgendaManter;
    }
}
