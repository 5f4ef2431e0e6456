/*
 * Parses a checklist item's rule from JSON into its code, its wear flag and a list of
 * SolicitacaoAssociada built one per array element.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The rule of a checklist item: whether it is a wear item and the problems it may show. */
public class ItemRegraCheckinItem {

    private int codigoItemChecklist;
    private boolean itemDesgaste;
    /**
     * Starts empty, so a rule without SolicitacoesAssociadas yields an empty list, never null.
     */
    private List<SolicitacaoAssociada> solicitacoesAssociadas = new ArrayList<>();

    private static class ItemRegraCheckinItemKeys {
        public static final String CODIGO_ITEM_CHECKLIST = "CodigoItemChecklist";
        public static final String ITEM_DESGASTE = "ItemDesgaste";
        public static final String SOLICITACOES_ASSOCIADAS = "SolicitacoesAssociadas";
    }

    /** CodigoItemChecklist is required; the other keys are optional. */
    public ItemRegraCheckinItem(JSONObject json) throws JSONException {
        codigoItemChecklist = json.getInt(ItemRegraCheckinItemKeys.CODIGO_ITEM_CHECKLIST);
        // optBoolean gives false when the key is missing or its value is neither a boolean nor the
        // text true or false.
        itemDesgaste = json.optBoolean(ItemRegraCheckinItemKeys.ITEM_DESGASTE);
        JSONArray array = json.optJSONArray(ItemRegraCheckinItemKeys.SOLICITACOES_ASSOCIADAS);
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each element must be an object, or getJSONObject throws and the item is rejected.
            solicitacoesAssociadas.add(new SolicitacaoAssociada(array.getJSONObject(i)));
        }
    }

    public int getCodigoItemChecklist() {
        return codigoItemChecklist;
    }

    public boolean isItemDesgaste() {
        return itemDesgaste;
    }

    public List<SolicitacaoAssociada> getSolicitacoesAssociadas() {
        return solicitacoesAssociadas;
    }
}
