/*
 * Holds one contact form with its code, description and type. It is built either directly or from
 * a reply object whose keys feed the main constructor. The JSON path uses optString, so a missing
 * key becomes an empty string; the type has no getter.
 */
package linx.lib.model.fichaAtendimento;

import org.json.JSONObject;

/** A form of contact (how the client came: showroom, phone, digital lead...), shown by description. */
public class FormaContato {

    private String codigoFormaContato;
    private String descricaoFormaContato;
    private String tipo;

    public FormaContato(String codigoFormaContato, String descricaoFormaContato, String tipo) {
        this.codigoFormaContato = codigoFormaContato;
        this.descricaoFormaContato = descricaoFormaContato;
        this.tipo = tipo;
    }

    public FormaContato(JSONObject jsonObj) {
        this(jsonObj.optString("CodigoFormaContato"), jsonObj.optString("DescricaoFormaContato"),
                jsonObj.optString("Tipo"));
    }

    public String getCodigoFormaContato() {
        return codigoFormaContato;
    }

    public String getDescricaoFormaContato() {
        return descricaoFormaContato;
    }

    @Override
    public String toString() {
        return descricaoFormaContato;
    }
}
