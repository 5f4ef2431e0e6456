/*
 * Builds the JSON body that names the branch, nesting CodigoFilial and Bandeira in a Filial object
 * built here rather than taken from a Filial instance.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of CARREGAR_CAMPOS_AVALIACAO_SEMINOVO: the branch whose appraisal fields are loaded. */
public class CarregarCamposAvaliacaoSeminovoChamada {

    private String bandeira;
    private String codigoFilial;

    public void setBandeira(String bandeira) { this.bandeira = bandeira; }
    public void setCodigoFilial(String codigoFilial) { this.codigoFilial = codigoFilial; }

    public JSONObject toJsonObject() throws JSONException {
        // Unset values drop out of the inner object, so with neither value set the body is
        // {"Filial":{}}.
        return new JSONObject().put("Filial", new JSONObject().put("CodigoFilial", codigoFilial).put("Bandeira", bandeira));
    }
}
