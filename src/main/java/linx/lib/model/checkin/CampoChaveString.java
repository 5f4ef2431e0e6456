/*
 * Code–description pair with a text code. It is built from values or from a JSON object whose
 * "Codigo" and "Descricao" are both read as strings. It has getters but no setters, so a pair does
 * not change after construction.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/** A text code and its description (colours, fuels, street types); toString gives the description. */
public class CampoChaveString {

    private String codigo;
    private String descricao;

    private static class CampoChaveStringKeys {
        public static final String CODIGO = "Codigo";
        public static final String DESCRICAO = "Descricao";
    }

    public CampoChaveString(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /** Both keys are required. */
    public CampoChaveString(JSONObject jsonObj) throws JSONException {
        // A missing key throws JSONException, and no pair is made.
        this(jsonObj.getString(CampoChaveStringKeys.CODIGO), jsonObj.getString(CampoChaveStringKeys.DESCRICAO));
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
