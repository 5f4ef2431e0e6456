/*
 * Reads the brand's models: RespostaServico takes the status block, then each object of the
 * "Modelos" array becomes a LeadModelo, in reply order. An absent array leaves the list empty.
 */
package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of CARREGAR_MODELO_POR_MARCA: the models of the brand asked for ("Modelos"). */
public class CarregarModelosPorMarcaLead extends RespostaServico {

    private ArrayList<LeadModelo> modelos = new ArrayList<LeadModelo>();

    public CarregarModelosPorMarcaLead(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        JSONArray lista = jsonObj.optJSONArray("Modelos");
        // An element that is not an object throws JSONException, which aborts the whole reply.
        for (int i = 0; lista != null && i < lista.length(); i++)
            modelos.add(new LeadModelo(lista.getJSONObject(i)));
    }

    public ArrayList<LeadModelo> getModelos() {
        return modelos;
    }
}
