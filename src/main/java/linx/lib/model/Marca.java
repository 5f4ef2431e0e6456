/*
 * Holds a brand's code and description, read from JSON or set directly.
 */
package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A vehicle brand; an empty code marks the "Selecione" placeholder. */
public class Marca {

    private final String codigo;
    private final String descricao;

    public Marca(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public Marca(JSONObject o) throws JSONException {
        // Both keys are required. A missing one throws JSONException.
        this(o.getString("CodigoMarca"), o.getString("Descricao"));
    }

    public String getCodigo() { return codigo; }
    public String getDescricao() { return descricao; }
}
