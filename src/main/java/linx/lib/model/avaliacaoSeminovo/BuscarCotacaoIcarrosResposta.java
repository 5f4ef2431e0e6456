/*
 * Reads the service reply and wraps its Cotacao object in a CotacaoIcarros.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of BUSCAR_COTACAO_ICARROS: the vehicle's price range. */
public class BuscarCotacaoIcarrosResposta extends RespostaServico {

    private final CotacaoIcarros cotacao;

    public BuscarCotacaoIcarrosResposta(JSONObject o) throws JSONException {
        super(o.getJSONObject("Resposta"));
        // optJSONObject gives null for a missing or non-object Cotacao, which yields all-zero
        // prices, so getCotacao never returns null.
        cotacao = new CotacaoIcarros(o.optJSONObject("Cotacao"));
    }

    public CotacaoIcarros getCotacao() { return cotacao; }
}
