package linx.lib.model.aprovacaoDescontosOs;

import java.util.ArrayList;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of BUSCAR_DESCONTOS_OS: the service orders with discount requests that match the search.
 * "Descontos" may be absent when Erro is not 0; the list is then empty.
 */
public class BuscarDescontoOsResposta extends RespostaServico {

    private ArrayList<DescontoOrdemServico> descontos = new ArrayList<DescontoOrdemServico>();

    private static class BuscarDescontoOsRespostaKeys {
        public static final String DESCONTOS = "Descontos";
    }

    public BuscarDescontoOsResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));

        if (jsonObj.has(BuscarDescontoOsRespostaKeys.DESCONTOS)) {
            JSONArray descontosJson = jsonObj.getJSONArray(BuscarDescontoOsRespostaKeys.DESCONTOS);
            for (int i = 0; i < descontosJson.length(); i++) {
                descontos.add(new DescontoOrdemServico(descontosJson.getJSONObject(i)));
            }
        }
    }

    public ArrayList<DescontoOrdemServico> getDescontos() {
        return descontos;
    }
}
