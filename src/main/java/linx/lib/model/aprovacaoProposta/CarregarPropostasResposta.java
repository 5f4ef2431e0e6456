package linx.lib.model.aprovacaoProposta;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of CARREGAR_PROPOSTAS: the proposals waiting for a decision, or the one asked for.
 * "Propostas" may be absent when Erro is not 0; the list is then empty.
 */
public class CarregarPropostasResposta extends RespostaServico {

    private List<Proposta> propostas = new ArrayList<Proposta>();

    public CarregarPropostasResposta(JSONObject jsonObj) throws JSONException, ParseException {
        super(jsonObj.getJSONObject("Resposta"));
        JSONArray propostasJson = jsonObj.optJSONArray("Propostas");
        for (int i = 0; propostasJson != null && i < propostasJson.length(); i++)
            propostas.add(new Proposta(propostasJson.getJSONObject(i)));
    }

    public List<Proposta> getPropostas() {
        return propostas;
    }
}
