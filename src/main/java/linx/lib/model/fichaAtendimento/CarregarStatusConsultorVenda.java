/*
 * Reads the consultants' status reply: RespostaServico takes the "Resposta" block, which must be
 * present, and each object of "ConsultoresVenda" becomes a ConsultorVenda, in reply order.
 */
package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of CARREGAR_STATUS_CONSULTOR_VENDA: the branch's sales consultants ("ConsultoresVenda"). */
public class CarregarStatusConsultorVenda extends RespostaServico {

    private ArrayList<ConsultorVenda> consultoresVenda = new ArrayList<ConsultorVenda>();

    public CarregarStatusConsultorVenda(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        JSONArray lista = jsonObj.optJSONArray("ConsultoresVenda");
        // A missing or null array stops the loop at once, leaving the list empty.
        for (int i = 0; lista != null && i < lista.length(); i++)
            consultoresVenda.add(new ConsultorVenda(lista.getJSONObject(i)));
    }

    public ArrayList<ConsultorVenda> getConsultoresVenda() {
        return consultoresVenda;
    }
}
