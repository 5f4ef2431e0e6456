/*
 * Reads the checklist-rules reply. The status under "Resposta" goes to RespostaServico, and each
 * "ItensRegraCheckin" element becomes an ItemRegraCheckin, kept in order. The resulting list can
 * be read or replaced.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of CARREGAR_REGRAS_ITENS_CHECKIN: the checklist rules by category (none when Erro is not 0). */
public class CarregarRegrasItensCheckinResposta extends RespostaServico {

    private List<ItemRegraCheckin> itensRegraCheckin = new ArrayList<>();

    private static class CarregarRegrasItensCheckinRespostaKeys {
        public static final String ITENS_REGRA_CHECKIN = "ItensRegraCheckin";
    }

    public CarregarRegrasItensCheckinResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        JSONArray array = jsonObj.optJSONArray(CarregarRegrasItensCheckinRespostaKeys.ITENS_REGRA_CHECKIN);
        // A missing or non-array "ItensRegraCheckin" stops the loop before its first pass, so the
        // list stays empty rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            itensRegraCheckin.add(new ItemRegraCheckin(array.getJSONObject(i)));
        }
    }

    public List<ItemRegraCheckin> getItensRegraCheckin() {
        return itensRegraCheckin;
    }

    /**
     * Stores the caller's list object itself; passing null makes getItensRegraCheckin return null.
     */
    public void setItensRegraCheckin(List<ItemRegraCheckin> itensRegraCheckin) {
        this.itensRegraCheckin = itensRegraCheckin;
    }
}
