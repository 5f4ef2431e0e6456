/*
 * Holds a checklist item read from the fields reply, plus a mark that only the app sets.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/** An item of the appraisal's checklist (air conditioning, spare key, ...) and whether it is marked. */
public class ItemChecklist {

    private final String codigoItemChecklist;
    private final String descricaoItemChecklist;
    /**
     * Not read from JSON; it starts false and changes only through setChecado, while the code and
     * description are fixed at construction.
     */
    private boolean checado;

    public ItemChecklist(JSONObject o) throws JSONException {
        codigoItemChecklist = o.getString("CodigoItemChecklist");
        descricaoItemChecklist = o.getString("DescricaoItemChecklist");
    }

    public String getCodigoItemChecklist() { return codigoItemChecklist; }
    public String getDescricaoItemCheckList() { return descricaoItemChecklist; }
    public boolean isChecado() { return checado; }
    public void setChecado(boolean checado) { this.checado = checado; }
}
