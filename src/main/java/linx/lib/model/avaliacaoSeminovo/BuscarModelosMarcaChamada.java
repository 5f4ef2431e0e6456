/*
 * Builds a one-key JSON body naming the brand; if no code was set, put drops the key and the body
 * is {}.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of BUSCAR_MODELOS_MARCA: the models of a brand. */
public class BuscarModelosMarcaChamada {

    private String codigoMarca;

    public void setCodigoMarca(String codigoMarca) { this.codigoMarca = codigoMarca; }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("CodigoMarca", codigoMarca);
    }
}
