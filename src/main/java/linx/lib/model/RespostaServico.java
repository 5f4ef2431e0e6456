package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the service replies: holds the reply's status block. Subclasses pass the reply's nested
 * "Resposta" object and read their own keys.
 */
public class RespostaServico {

    private Resposta resposta;

    public RespostaServico(JSONObject respostaJson) throws JSONException {
        this.resposta = new Resposta(respostaJson);
    }

    public Resposta getResposta() {
        return resposta;
    }
}
