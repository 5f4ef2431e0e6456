/*
 * Builds the save body for a request from the branch, mode, request and user, and returns it
 * already serialized as a JSON string.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of MANTER_PEDIDO_AVALIACAO: modo "I" includes the request, "A" alters it. */
public class ManterPedidoAvaliacaoChamada {

    private Filial filial;
    private String modo;
    private PedidoAvaliacao pedidoAvaliacao;
    private String codigoUsuario;

    public void setFilial(Filial filial) { this.filial = filial; }
    public void setModo(String modo) { this.modo = modo; }
    public void setPedidoAvaliacao(PedidoAvaliacao pedido) { this.pedidoAvaliacao = pedido; }
    public void setCodigoUsuario(String codigoUsuario) { this.codigoUsuario = codigoUsuario; }

    public String toJsonString() throws JSONException {
        // Filial and PedidoAvaliacao must both be set, or this throws NullPointerException; a null
        // mode or user code is left out.
        return new JSONObject().put("Filial", filial.toJsonObject()).put("Modo", modo)
                .put("PedidoAvaliacao", pedidoAvaliacao.toJsonObject()).put("CodigoUsuario", codigoUsuario).toString();
    }
}
