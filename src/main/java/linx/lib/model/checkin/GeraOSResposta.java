package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of GERAR_OS: the number of the service order created (0 when Erro is not 0). */
public class GeraOSResposta extends RespostaServico {

    private int nroOS;

    private static class GeraOSRespostaKeys {
        public static final String NRO_OS = "NroOS";
    }

    public GeraOSResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        nroOS = jsonObj.optInt(GeraOSRespostaKeys.NRO_OS);
    }

    public int getNroOS() {
        return nroOS;
    }
}
