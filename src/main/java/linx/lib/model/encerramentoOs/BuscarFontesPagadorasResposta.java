/*
 * Reads the status through RespostaServico from the nested "Resposta" object, then turns each
 * element of the top-level array into a FontePagadora.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of BUSCAR_FONTES_PAGADORAS: "FontesPagadoras", empty when absent. */
public class BuscarFontesPagadorasResposta extends RespostaServico {

    private final List<FontePagadora> fontesPagadoras = new ArrayList<>();

    public BuscarFontesPagadorasResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        // optJSONArray returns null when the key is missing or is not an array; the null test in
        // the loop condition then skips the loop, leaving the list empty.
        JSONArray fontes = jsonObj.optJSONArray("FontesPagadoras");
        for (int i = 0; fontes != null && i < fontes.length(); i++)
            fontesPagadoras.add(new FontePagadora(fontes.getJSONObject(i)));
    }

    public List<FontePagadora> getFontesPagadoras() {
        return fontesPagadoras;
    }
}
