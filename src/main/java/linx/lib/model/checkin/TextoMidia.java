package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/** A text of a media page: tipo "T" is a titled text, "D" a tip (dica). */
public class TextoMidia {

    private String tipo;
    private String titulo;
    private String texto;

    private static class TextoMidiaKeys {
        public static final String TIPO = "Tipo";
        public static final String TITULO = "Titulo";
        public static final String TEXTO = "Texto";
    }

    /** Tipo and Texto are required; Titulo is optional (empty). */
    public TextoMidia(JSONObject json) throws JSONException {
        tipo = json.getString(TextoMidiaKeys.TIPO);
        titulo = json.optString(TextoMidiaKeys.TITULO);
        texto = json.getString(TextoMidiaKeys.TEXTO);
    }

    public String getTipo() {
        return tipo;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTexto() {
        return texto;
    }
}
