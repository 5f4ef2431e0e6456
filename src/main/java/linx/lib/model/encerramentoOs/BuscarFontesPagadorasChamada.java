/*
 * Puts the branch into the request body, nested under the "Filial" key.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of BUSCAR_FONTES_PAGADORAS: the branch. */
public class BuscarFontesPagadorasChamada {

    private Filial filial;

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    /**
     * setFilial must be called first; an unset branch makes filial.toJsonObject() throw
     * NullPointerException.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("Filial", filial.toJsonObject());
    }
}
