/*
 * Holds one row of the discount search: the order code, the customer, the plate, the vehicle and
 * who asked for the discount, all as strings. The constructor reads them from one element of the
 * reply's array, and the getters only return them; nothing changes the object after it is built.
 */
package linx.lib.model.aprovacaoDescontosOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service order with a discount request, as the discount search lists it.
 */
public class DescontoOrdemServico {

    private String codigoOs;
    private String nomeCliente;
    private String placa;
    private String veiculo;
    private String solicitante;

    private static class DescontoOrdemServicoKeys {
        public static final String CODIGO_OS = "CodigoOs";
        public static final String NOME_CLIENTE = "NomeCliente";
        public static final String PLACA = "Placa";
        public static final String VEICULO = "Veiculo";
        public static final String SOLICITANTE = "Solicitante";
    }

    /**
     * Every key is required.
     */
    public DescontoOrdemServico(JSONObject jsonObj) throws JSONException {
        // A missing key makes getString throw JSONException, which BuscarDescontoOsResposta passes
        // on, so one bad row fails the whole reply and not only this entry.
        this.codigoOs = jsonObj.getString(DescontoOrdemServicoKeys.CODIGO_OS);
        this.nomeCliente = jsonObj.getString(DescontoOrdemServicoKeys.NOME_CLIENTE);
        this.placa = jsonObj.getString(DescontoOrdemServicoKeys.PLACA);
        this.veiculo = jsonObj.getString(DescontoOrdemServicoKeys.VEICULO);
        this.solicitante = jsonObj.getString(DescontoOrdemServicoKeys.SOLICITANTE);
    }

    public String getCodigoOs() {
        return codigoOs;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getPlaca() {
        return placa;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public String getSolicitante() {
        return solicitante;
    }
}
