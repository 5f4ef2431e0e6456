package linx.lib.model.aprovacaoDescontosOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user (and branch) whose pending discounts the notification service polls for; toJson is the
 * body of BUSCAR_DESCONTOS_PENDENTES, with the branch in its short form {CodigoFilial, Bandeira}.
 */
public class UsuarioNotificacao {

    private String codigoUsuario;
    private Filial filial;

    private static class UsuarioNotificacaoKeys {
        public static final String CODIGO_USUARIO = "CodigoUsuario";
        public static final String FILIAL = "Filial";
    }

    public UsuarioNotificacao(String codigoUsuario, Filial filial) {
        this.codigoUsuario = codigoUsuario;
        this.filial = filial;
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(UsuarioNotificacaoKeys.CODIGO_USUARIO, codigoUsuario);
        jsonObj.put(UsuarioNotificacaoKeys.FILIAL, filial.toJsonObject());
        return jsonObj;
    }
}
