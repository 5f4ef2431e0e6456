/*
 * Wraps a vehicle-search reply. The "Resposta" status goes to RespostaServico, and a "Veiculo"
 * object, when present, becomes a VeiculoCheckin.
 */
package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of BUSCAR_VEICULO: the vehicle found, null when none (or Erro is not 0). */
public class BuscarVeiculoVWResposta extends RespostaServico {

    private VeiculoCheckin veiculo;

    private static class BuscarVeiculoVWRespostaKeys {
        public static final String VEICULO = "Veiculo";
    }

    public BuscarVeiculoVWResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        // optJSONObject returns null both when "Veiculo" is absent and when it is not an object,
        // and either case leaves veiculo null.
        JSONObject veiculoJson = jsonObj.optJSONObject(BuscarVeiculoVWRespostaKeys.VEICULO);
        veiculo = veiculoJson == null ? null : new VeiculoCheckin(veiculoJson);
    }

    public VeiculoCheckin getVeiculo() {
        return veiculo;
    }
}
