package linx.lib.model.aprovacaoDescontosOs;

import java.util.ArrayList;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of BUSCAR_ITENS_DESCONTOS_OS: the discount requests of one service order.
 * "ItensDesconto" may be absent when Erro is not 0; the list is then empty.
 */
public class BuscarItensDescontoOsResposta extends RespostaServico {

    private ArrayList<ItemDesconto> itensDesconto = new ArrayList<ItemDesconto>();

    private static class BuscarItensDescontoOsRespostaKeys {
        public static final String ITENS_DESCONTO = "ItensDesconto";
    }

    public BuscarItensDescontoOsResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));

        if (jsonObj.has(BuscarItensDescontoOsRespostaKeys.ITENS_DESCONTO)) {
            JSONArray itensJson = jsonObj.getJSONArray(BuscarItensDescontoOsRespostaKeys.ITENS_DESCONTO);
            for (int i = 0; i < itensJson.length(); i++) {
                itensDesconto.add(new ItemDesconto(itensJson.getJSONObject(i)));
            }
        }
    }

    public ArrayList<ItemDesconto> getItensDesconto() {
        return itensDesconto;
    }
}
