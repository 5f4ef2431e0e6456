/*
 * Gathers a check-in save request through four setters and builds it in toJson under the key names
 * of the nested key class. The filial's JSON and the check-in's own toJson output are nested
 * inside the request object.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/** Request saving a check-in (MANTER_CHECKIN); modo "I" starts it, "A" alters it. */
public class ManterCheckinChamada {

    private Filial filial;
    private String codigoUsuario;
    private String modo;
    private Checkin checkin;

    /**
     * These strings are the key names the request is sent with, so renaming one changes what the
     * request sends.
     */
    private static class ManterCheckinChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String CODIGO_USUARIO = "CodigoUsuario";
        public static final String MODO = "Modo";
        public static final String CHECKIN = "Checkin";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public void setModo(String modo) {
        this.modo = modo;
    }

    public void setCheckin(Checkin checkin) {
        this.checkin = checkin;
    }

    /** The filial must be set; null values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ManterCheckinChamadaKeys.FILIAL, filial.toJsonObject());
        json.put(ManterCheckinChamadaKeys.CODIGO_USUARIO, codigoUsuario);
        json.put(ManterCheckinChamadaKeys.MODO, modo);
        // A null check-in leaves Checkin out of the request rather than calling toJson on it; modo
        // and codigoUsuario are written directly, with no check of their values.
        json.put(ManterCheckinChamadaKeys.CHECKIN, checkin == null ? null : checkin.toJson());
        return json;
    }
}
