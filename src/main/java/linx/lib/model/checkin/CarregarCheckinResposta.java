package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONObject;

/** Reply of CARREGAR_CHECKIN: the check-in, null when Erro is not 0. */
public class CarregarCheckinResposta extends RespostaServico {

    private Checkin checkin;

    private static class CarregarCheckinRespostaKeys {
        public static final String CHECKIN = "Checkin";
    }

    /** Throws what Checkin's constructor throws. */
    public CarregarCheckinResposta(JSONObject jsonObj) throws Exception {
        super(jsonObj.getJSONObject("Resposta"));
        JSONObject checkinJson = jsonObj.optJSONObject(CarregarCheckinRespostaKeys.CHECKIN);
        checkin = checkinJson == null ? null : new Checkin(checkinJson);
    }

    public Checkin getCheckin() {
        return checkin;
    }
}
