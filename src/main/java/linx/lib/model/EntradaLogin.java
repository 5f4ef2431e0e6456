/*
 * Collects the login fields through setters and turns them into the JSON body of the login
 * request.
 */
package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login request: user, password and the device's id.
 */
public class EntradaLogin {

    private String login;
    private String senha;
    private String codigoDispositivo;

    private static class EntradaLoginKeys {
        public static final String LOGIN = "Login";
        public static final String SENHA = "Senha";
        public static final String CODIGO_DISPOSITIVO = "CodigoDispositivo";
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setCodigoDispositivo(String codigoDispositivo) {
        this.codigoDispositivo = codigoDispositivo;
    }

    /**
     * Android's JSONObject.put drops the key when the value is null, so a field never set is left
     * out of the request rather than sent as null.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(EntradaLoginKeys.LOGIN, login);
        jsonObj.put(EntradaLoginKeys.SENHA, senha);
        jsonObj.put(EntradaLoginKeys.CODIGO_DISPOSITIVO, codigoDispositivo);
        return jsonObj;
    }
}
