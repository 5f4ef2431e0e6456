package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the service replies: holds the reply's status block. Subclasses pass the reply's nested
 * "Resposta" object and read their own keys.
 */
public class RespostaServico {

    private Resposta resposta;

    /** A reply not read from the server (an empty placeholder): it has no status block. */
    protected RespostaServico() {
    }

    public RespostaServico(JSONObject respostaJson) throws JSONException {
        this.resposta = new Resposta(respostaJson);
    }

    public Resposta getResposta() {
        return resposta;
    }
}
