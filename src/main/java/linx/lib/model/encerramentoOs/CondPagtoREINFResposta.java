/*
 * Reads the status from "Resposta", then builds two lists of CondPagtoREINF through the shared
 * lista helper, IR first and PCC second.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of BUSCAR_CONDICAO_PAGTO_REINF: the IR ("CondPagtoIR") and PCC ("CondPagtoPCC") codes. */
public class CondPagtoREINFResposta extends RespostaServico {

    /**
     * Both are final and set once in the constructor; each is a fresh ArrayList, so neither getter
     * returns null.
     */
    private final List<CondPagtoREINF> condPagtoIR, condPagtoPCC;

    public CondPagtoREINFResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        condPagtoIR = lista(jsonObj.optJSONArray("CondPagtoIR"));
        condPagtoPCC = lista(jsonObj.optJSONArray("CondPagtoPCC"));
    }

    /**
     * Returns an empty list when json is null, which optJSONArray gives for a missing or non-array
     * key. An element that is not an object makes getJSONObject throw JSONException.
     */
    private static List<CondPagtoREINF> lista(JSONArray json) throws JSONException {
        List<CondPagtoREINF> lista = new ArrayList<>();
        for (int i = 0; json != null && i < json.length(); i++) lista.add(new CondPagtoREINF(json.getJSONObject(i)));
        return lista;
    }

    public List<CondPagtoREINF> getCondPagtoIR() {
        return condPagtoIR;
    }

    public List<CondPagtoREINF> getCondPagtoPCC() {
        return condPagtoPCC;
    }
}
