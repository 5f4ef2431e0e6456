/*
 * Collects the branch and the search filters through setters, in any order, and turns them into
 * the request body with toJson. The branch is the only nested object; it is written through its
 * own toJsonObject, so it has to be set before toJson is called.
 */
package linx.lib.model.aprovacaoDescontosOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the discount search (BUSCAR_DESCONTOS_OS) and of a discount's items
 * (BUSCAR_ITENS_DESCONTOS_OS): the branch and the filters, empty when unused.
 */
public class BuscarDescontoOsChamada {

    private Filial filial;
    private String codigoOs;
    private String nomeCliente;
    private String placa;
    private String solicitante;

    private static class BuscarDescontoOsChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String CODIGO_OS = "CodigoOs";
        public static final String NOME_CLIENTE = "NomeCliente";
        public static final String PLACA = "Placa";
        public static final String SOLICITANTE = "Solicitante";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodigoOs(String codigoOs) {
        this.codigoOs = codigoOs;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setSolicitante(String solicitante) {
        this.solicitante = solicitante;
    }

    /**
     * The branch goes as {CodigoFilial, Bandeira}; it must be set.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(BuscarDescontoOsChamadaKeys.FILIAL, filial.toJsonObject());
        // A filter left null is dropped from the body, because JSONObject.put with a null value
        // removes the key instead of storing it; an empty string is sent as an empty string.
        jsonObj.put(BuscarDescontoOsChamadaKeys.CODIGO_OS, codigoOs);
        jsonObj.put(BuscarDescontoOsChamadaKeys.NOME_CLIENTE, nomeCliente);
        jsonObj.put(BuscarDescontoOsChamadaKeys.PLACA, placa);
        jsonObj.put(BuscarDescontoOsChamadaKeys.SOLICITANTE, solicitante);
        return jsonObj;
    }
}
