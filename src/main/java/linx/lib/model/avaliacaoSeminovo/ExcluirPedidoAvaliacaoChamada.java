/*
 * Builds the deletion request and returns it already serialized as a JSON string.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of EXCLUIR_PEDIDO_AVALIACAO: the request to delete. */
public class ExcluirPedidoAvaliacaoChamada {

    private int codigoPedidoAvaliacao;
    private Filial filial;

    public void setCodigoPedidoAvaliacao(int codigo) { codigoPedidoAvaliacao = codigo; }
    public void setFilial(Filial filial) { this.filial = filial; }

    public String toJsonString() throws JSONException {
        // Filial must be set, or this throws NullPointerException; an unset request code is sent
        // as 0.
        return new JSONObject().put("CodigoPedidoAvaliacao", codigoPedidoAvaliacao).put("Filial", filial.toJsonObject())
                .toString();
    }
}
