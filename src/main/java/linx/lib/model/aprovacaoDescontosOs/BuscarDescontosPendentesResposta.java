package linx.lib.model.aprovacaoDescontosOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Aprovacao;
import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of BUSCAR_DESCONTOS_PENDENTES: the discounts still waiting for the user's approval.
 * "Aprovacoes" may be absent when Erro is not 0; the list is then empty.
 */
public class BuscarDescontosPendentesResposta extends RespostaServico {

    private List<Aprovacao> aprovacoes = new ArrayList<Aprovacao>();

    private static class BuscarDescontosPendentesRespostaKeys {
        public static final String APROVACOES = "Aprovacoes";
    }

    public BuscarDescontosPendentesResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));

        if (jsonObj.has(BuscarDescontosPendentesRespostaKeys.APROVACOES)) {
            JSONArray aprovacoesJson = jsonObj.getJSONArray(BuscarDescontosPendentesRespostaKeys.APROVACOES);
            for (int i = 0; i < aprovacoesJson.length(); i++) {
                aprovacoes.add(new Aprovacao(aprovacoesJson.getJSONObject(i)));
            }
        }
    }

    public List<Aprovacao> getAprovacoes() {
        return aprovacoes;
    }
}
