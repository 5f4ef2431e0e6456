package linx.lib.util.net;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Adapta as requisicoes e respostas entre as convencoes dos web services .NET (chaves JSON em
 * PascalCase, usadas pelos modelos) e Java (chaves em camelCase). Com wsJava desligado os dados
 * passam sem mudanca.
 */
public class AdequacoesWSJava {

    private static boolean wsJava;

    public static boolean isWsJava() {
        return wsJava;
    }

    public static void setWsJava(boolean wsJava) {
        AdequacoesWSJava.wsJava = wsJava;
    }

    /** Requisicao: "CodigoFilial" vira "codigoFilial" para o web service Java. */
    public static String converteReq(String content) {
        if (!wsJava) return content;
        Object json = converte(content, false);
        return json == null ? content : json.toString();
    }

    /** Resposta: "codigoFilial" vira "CodigoFilial", como os modelos leem. */
    public static byte[] converteResp(byte[] data) {
        if (!wsJava || data == null) return data;
        Object json = converte(new String(data, StandardCharsets.UTF_8), true);
        return json == null ? data : json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Object converte(String texto, boolean maiuscula) {
        try {
            Object json = new JSONTokener(texto).nextValue();
            return json instanceof JSONObject || json instanceof JSONArray ? renomeia(json, maiuscula) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object renomeia(Object valor, boolean maiuscula) throws JSONException {
        if (valor instanceof JSONObject) {
            JSONObject origem = (JSONObject) valor, destino = new JSONObject();
            for (Iterator<String> it = origem.keys(); it.hasNext(); ) {
                String chave = it.next();
                String inicial = chave.isEmpty() ? "" : chave.substring(0, 1);
                String nova = (maiuscula ? inicial.toUpperCase() : inicial.toLowerCase()) + (chave.isEmpty() ? "" : chave.substring(1));
                destino.put(nova, renomeia(origem.get(chave), maiuscula));
            }
            return destino;
        }
        if (valor instanceof JSONArray) {
            JSONArray origem = (JSONArray) valor, destino = new JSONArray();
            for (int i = 0; i < origem.length(); i++) destino.put(renomeia(origem.get(i), maiuscula));
            return destino;
        }
        return valor;
    }
}
