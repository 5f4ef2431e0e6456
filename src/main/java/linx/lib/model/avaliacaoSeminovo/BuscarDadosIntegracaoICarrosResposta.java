/*
 * Reads the service reply and turns each element of its Codigos array into a DadosIcarros, in
 * reply order.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of BUSCAR_CODIGO_ICARROS: the entries of the table asked for ("Codigos"). */
public class BuscarDadosIntegracaoICarrosResposta extends RespostaServico {

    private final List<DadosIcarros> codigos = new ArrayList<DadosIcarros>();

    public BuscarDadosIntegracaoICarrosResposta(JSONObject o) throws JSONException {
        super(o.getJSONObject("Resposta"));
        JSONArray a = o.optJSONArray("Codigos");
        // A missing Codigos array leaves the list empty; an element that is not an object, or that
        // lacks Id or Nome, throws JSONException.
        for (int i = 0; a != null && i < a.length(); i++) codigos.add(new DadosIcarros(a.getJSONObject(i)));
    }

    public List<DadosIcarros> getCodigos() { return codigos; }
}
