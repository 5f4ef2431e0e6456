/*
 * Passes the nested "Resposta" status to RespostaServico, then fills the list with one Transacao
 * per array element.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of BUSCAR_TRANSACOES: "Transacoes", empty when absent. */
public class BuscarTransacoesResposta extends RespostaServico {

    private final List<Transacao> transacoes = new ArrayList<>();

    public BuscarTransacoesResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        // A missing or non-array "Transacoes" gives null from optJSONArray, and the loop's null
        // test then runs zero passes.
        JSONArray lista = jsonObj.optJSONArray("Transacoes");
        for (int i = 0; lista != null && i < lista.length(); i++) transacoes.add(new Transacao(lista.getJSONObject(i)));
    }

    /**
     * Returns the held list itself, which is never null.
     */
    public List<Transacao> getTransacoes() {
        return transacoes;
    }
}
