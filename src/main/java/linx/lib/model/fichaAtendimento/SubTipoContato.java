/*
 * Holds one contact subtype from the sheet's field reply. The default flag is read with
 * optBoolean, so a missing or non-boolean "Padrao" gives false. The description is the only field
 * that can change after construction, and toString returns it, so a change shows wherever the item
 * is printed.
 */
package linx.lib.model.fichaAtendimento;

import org.json.JSONObject;

/** A subtype of contact, shown by description; the one marked Padrao comes preselected. */
public class SubTipoContato {

    private String codigoSubTipoContato;
    private String descricaoSubTipoContato;
    private boolean padrao;

    public SubTipoContato(JSONObject jsonObj) {
        codigoSubTipoContato = jsonObj.optString("CodigoSubTipoContato");
        descricaoSubTipoContato = jsonObj.optString("DescricaoSubTipoContato");
        padrao = jsonObj.optBoolean("Padrao");
    }

    public String getCodigoSubTipoContato() {
        return codigoSubTipoContato;
    }

    public String getDescricaoSubTipoContato() {
        return descricaoSubTipoContato;
    }

    public void setDescricaoSubTipoContato(String descricaoSubTipoContato) {
        this.descricaoSubTipoContato = descricaoSubTipoContato;
    }

    public boolean getPadrao() {
        return padrao;
    }

    @Override
    public String toString() {
        return descricaoSubTipoContato;
    }
}
