/*
 * Wraps a JSON reply and reads "token" and "Message" once, in the constructor. getString throws
 * JSONException if either key is missing, so construction fails instead of leaving null fields.
 * The raw object is kept for any further fields.
 */
package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanoRevisao {
    private JSONObject planoRevisaoResposta;
    private String token;
    private String mensagem;

    public PlanoRevisao(JSONObject planoRevisaoResposta) throws JSONException {
        this.planoRevisaoResposta = planoRevisaoResposta;
        this.token = planoRevisaoResposta.getString("token");
        this.mensagem = planoRevisaoResposta.getString("Message");
    }

    public JSONObject getPlanoRevisaoResposta() {
        return planoRevisaoResposta;
    }

    public String getToken() {
        return token;
    }

    public String getMensagem() {
        return mensagem;
    }
}
