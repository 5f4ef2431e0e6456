/*
 * Parses a reply's status block, meaning the error code and the message array, and can write it
 * back as JSON under the same keys.
 */
package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status block ("Resposta") that every reply of the mobile services carries: an error code,
 * 0 for success, and the messages that explain it.
 */
public class Resposta {

    private int erro;
    private List<String> mensagens;

    private static class RespostaKeys {
        public static final String ERRO = "Erro";
        public static final String MENSAGENS = "Mensagens";
    }

    /**
     * Both keys are required.
     */
    public Resposta(JSONObject jsonObj) throws JSONException {
        // getInt and getJSONArray throw JSONException when a key is missing, so a block without
        // "Mensagens" fails even on success.
        this.erro = jsonObj.getInt(RespostaKeys.ERRO);
        this.mensagens = new ArrayList<String>();
        JSONArray mensagensJson = jsonObj.getJSONArray(RespostaKeys.MENSAGENS);
        for (int i = 0; i < mensagensJson.length(); i++) {
            this.mensagens.add(mensagensJson.getString(i));
        }
    }

    public int getErro() {
        return erro;
    }

    public List<String> getMensagens() {
        return mensagens;
    }

    public boolean isOk() {
        // Only 0 counts as success; any other code, negative included, is an error.
        return erro == 0;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(RespostaKeys.ERRO, erro);
        // The messages are copied into a new JSONArray, giving the same shape the constructor
        // reads.
        jsonObj.put(RespostaKeys.MENSAGENS, new JSONArray(mensagens));
        return jsonObj;
    }

    @Override
    public String toString() {
        return "Resposta [erro=" + erro + ", mensagens=" + mensagens + "]";
    }
}
