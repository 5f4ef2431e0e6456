package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the model searches (BUSCAR_MODELOS_VEICULO_CHECKIN, BUSCAR_MODELOS_MARCA): the models
 * found. "Modelos" may be absent when Erro is not 0; the list is then empty.
 */
public class BuscarModelosVeiculoResposta extends RespostaServico {

    private List<ModeloVeiculo> modelos = new ArrayList<ModeloVeiculo>();

    private static class BuscarModelosVeiculoRespostaKeys {
        public static final String MODELOS = "Modelos";
    }

    public BuscarModelosVeiculoResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));

        JSONArray modelosJson = jsonObj.optJSONArray(BuscarModelosVeiculoRespostaKeys.MODELOS);
        for (int i = 0; modelosJson != null && i < modelosJson.length(); i++) {
            modelos.add(new ModeloVeiculo(modelosJson.getJSONObject(i)));
        }
    }

    public List<ModeloVeiculo> getModelos() {
        return modelos;
    }
}
