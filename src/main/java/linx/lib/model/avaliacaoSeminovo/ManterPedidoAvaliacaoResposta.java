/*
 * Reads the reply's status and the saved request's number.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of MANTER_PEDIDO_AVALIACAO: the number of the request kept. */
public class ManterPedidoAvaliacaoResposta extends RespostaServico {

    private final int codigoPedidoAvaliacao;

    public ManterPedidoAvaliacaoResposta(JSONObject o) throws JSONException {
        super(o.getJSONObject("Resposta"));
        // This key is required: getInt throws JSONException when it is missing or cannot be read
        // as an int, so the reply fails to build.
        codigoPedidoAvaliacao = o.getInt("CodigoPedidoAvaliacao");
    }

    public int getCodigoPedidoAvaliacao() { return codigoPedidoAvaliacao; }
}
