/*
 * Wraps a service-search reply. The status object under "Resposta" goes to RespostaServico, and
 * each "Servicos" element becomes a Servico, kept in its original order.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of BUSCAR_SERVICOS_CHECKIN: the services found (none when Erro is not 0). */
public class BuscarServicosResposta extends RespostaServico {

    private List<Servico> servicos = new ArrayList<>();

    private static class BuscarServicosRespostaKeys {
        public static final String SERVICOS = "Servicos";
    }

    public BuscarServicosResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        // optJSONArray gives null for a missing or non-array key, and the loop condition then adds
        // nothing, so the list stays empty.
        JSONArray array = jsonObj.optJSONArray(BuscarServicosRespostaKeys.SERVICOS);
        for (int i = 0; array != null && i < array.length(); i++) {
            servicos.add(new Servico(array.getJSONObject(i)));
        }
    }

    public List<Servico> getServicos() {
        return servicos;
    }
}
