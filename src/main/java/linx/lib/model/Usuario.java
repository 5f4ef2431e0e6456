/*
 * Holds the user's code and name, read from a JSON object by the constructor and written back
 * under the same two keys by toJson, so a stored user can be rebuilt into an equal object.
 */
package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, as the login reply gives it.
 */
public class Usuario {

    private String codigoUsuario;
    private String nomeUsuario;

    private static class UsuarioKeys {
        public static final String CODIGO_USUARIO = "CodigoUsuario";
        public static final String NOME_USUARIO = "NomeUsuario";
    }

    /**
     * Both keys are required: getString throws JSONException when either is missing, so no
     * half-filled user is ever built.
     */
    public Usuario(JSONObject jsonObj) throws JSONException {
        this.codigoUsuario = jsonObj.getString(UsuarioKeys.CODIGO_USUARIO);
        this.nomeUsuario = jsonObj.getString(UsuarioKeys.NOME_USUARIO);
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(UsuarioKeys.CODIGO_USUARIO, codigoUsuario);
        jsonObj.put(UsuarioKeys.NOME_USUARIO, nomeUsuario);
        return jsonObj;
    }

    @Override
    public String toString() {
        return "Usuario [codigoUsuario=" + codigoUsuario + ", nomeUsuario=" + nomeUsuario + "]";
    }
}
