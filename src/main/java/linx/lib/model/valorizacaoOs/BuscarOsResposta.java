package linx.lib.model.valorizacaoOs;

import java.util.ArrayList;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of BUSCAR_OS: the service orders that match the search. "OrdensServico" may be absent
 * when Erro is not 0; the list is then empty.
 */
public class BuscarOsResposta extends RespostaServico {

    private ArrayList<OrdemServico> ordensServico = new ArrayList<OrdemServico>();

    private static class BuscarOsRespostaKeys {
        public static final String ORDENS_SERVICO = "OrdensServico";
    }

    public BuscarOsResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        if (jsonObj.has(BuscarOsRespostaKeys.ORDENS_SERVICO)) {
            JSONArray ordensJson = jsonObj.getJSONArray(BuscarOsRespostaKeys.ORDENS_SERVICO);
            for (int i = 0; i < ordensJson.length(); i++) {
                ordensServico.add(new OrdemServico(ordensJson.getJSONObject(i)));
            }
        }
    }

    public ArrayList<OrdemServico> getOrdensServico() {
        return ordensServico;
    }
}
