/*
 * Parses one category's rule object from JSON and builds each rule item through
 * ItemRegraCheckinItem.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The checklist rules of a category (by the category's code) for the vehicle being received. */
public class ItemRegraCheckin {

    private int categoria;
    private List<ItemRegraCheckinItem> itens = new ArrayList<>();

    private static class ItemRegraCheckinKeys {
        public static final String CATEGORIA = "Categoria";
        public static final String ITENS = "Itens";
    }

    /** Categoria is required; Itens is optional. */
    public ItemRegraCheckin(JSONObject json) throws JSONException {
        // getInt throws JSONException when the key is missing or not a number, so the whole object
        // is rejected.
        categoria = json.getInt(ItemRegraCheckinKeys.CATEGORIA);
        JSONArray array = json.optJSONArray(ItemRegraCheckinKeys.ITENS);
        // The null check covers a missing or non-array Itens and leaves the list empty; a
        // non-object element makes getJSONObject throw.
        for (int i = 0; array != null && i < array.length(); i++) {
            itens.add(new ItemRegraCheckinItem(array.getJSONObject(i)));
        }
    }

    public int getCategoria() {
        return categoria;
    }

    public List<ItemRegraCheckinItem> getItens() {
        // Returns the live list, so changes made by callers show here.
        return itens;
    }

    public void setItens(List<ItemRegraCheckinItem> itens) {
        this.itens = itens;
    }
}
