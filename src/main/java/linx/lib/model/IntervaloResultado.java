package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page of results a search asks for: the first record (from 1) and how many. Both go as
 * text, as the services read them.
 */
public class IntervaloResultado {

    private String inicio;
    private String quantidade;

    private static class IntervaloResultadoKeys {
        public static final String INICIO = "Inicio";
        public static final String QUANTIDADE = "Quantidade";
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(String quantidade) {
        this.quantidade = quantidade;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(IntervaloResultadoKeys.INICIO, inicio);
        jsonObj.put(IntervaloResultadoKeys.QUANTIDADE, quantidade);
        return jsonObj;
    }
}
