/*
 * Reads the open-attendance reply: RespostaServico takes the status block, and each element of the
 * attendance list becomes an Atendimento, kept in reply order.
 */
package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of BUSCAR_ATENDIMENTO_ABERTO: the client's open attendances ("Atendimentos", empty when
 * absent).
 */
public class BuscarAtendimentoAbertoResposta extends RespostaServico {

    private List<Atendimento> atendimentos = new ArrayList<Atendimento>();

    public BuscarAtendimentoAbertoResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        JSONArray lista = jsonObj.optJSONArray("Atendimentos");
        // The null test in the loop condition leaves the list empty when "Atendimentos" is missing
        // or not an array; an element that is not an object still throws JSONException.
        for (int i = 0; lista != null && i < lista.length(); i++)
            atendimentos.add(new Atendimento(lista.getJSONObject(i)));
    }

    public List<Atendimento> getAtendimentos() {
        return atendimentos;
    }
}
