/*
 * Collects a reservation request through setters and turns it into a JSON object with seven keys
 * in toJsonObject. Nothing is sent from this class: the caller fills the fields and then
 * serialises.
 */
package linx.lib.model.consultaEstoque;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of manterReservaVeiculo: reserves a stock vehicle for the user. [codigoFilial] is the
 * vehicle's branch ("empresa.revenda"), [filial] the user's.
 */
public class ManterReservaVeiculoChamada {

    private String chassi;
    private String codigoUsuario;
    /**
     * Boxed, so it can stay unset. org.json's put drops a key whose value is null, so any unset
     * field leaves its key out of the request instead of sending null.
     */
    private Integer codigoVeiculo;
    private Filial filial;
    private String codigoFilial;
    private String novoUsado;
    private String pedidoFabrica;

    private static class ManterReservaVeiculoChamadaKeys {
        public static final String CHASSI = "Chassi";
        public static final String CODIGO_USUARIO = "CodigoUsuario";
        public static final String CODIGO_VEICULO = "CodigoVeiculo";
        public static final String FILIAL = "Filial";
        public static final String CODIGO_FILIAL = "CodigoFilial";
        public static final String NOVO_USADO = "NovoUsado";
        public static final String PEDIDO_FABRICA = "PedidoFabrica";
    }

    /**
     * setFilial must be called first, because filial.toJsonObject() on an unset branch throws
     * NullPointerException. The branch is nested as an object under "Filial", while codigoFilial
     * goes out as a plain string.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        // The keys are written in a fixed order, but JSONObject keeps no insertion order, so the
        // serialised text may list them differently.
        json.put(ManterReservaVeiculoChamadaKeys.CHASSI, chassi);
        json.put(ManterReservaVeiculoChamadaKeys.CODIGO_USUARIO, codigoUsuario);
        json.put(ManterReservaVeiculoChamadaKeys.CODIGO_VEICULO, codigoVeiculo);
        json.put(ManterReservaVeiculoChamadaKeys.FILIAL, filial.toJsonObject());
        json.put(ManterReservaVeiculoChamadaKeys.CODIGO_FILIAL, codigoFilial);
        json.put(ManterReservaVeiculoChamadaKeys.NOVO_USADO, novoUsado);
        json.put(ManterReservaVeiculoChamadaKeys.PEDIDO_FABRICA, pedidoFabrica);
        return json;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public void setCodigoVeiculo(Integer codigoVeiculo) {
        this.codigoVeiculo = codigoVeiculo;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public void setNovoUsado(String novoUsado) {
        this.novoUsado = novoUsado;
    }

    public void setPedidoFabrica(String pedidoFabrica) {
        this.pedidoFabrica = pedidoFabrica;
    }
}
