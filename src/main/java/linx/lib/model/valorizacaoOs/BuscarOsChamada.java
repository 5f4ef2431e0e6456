/*
 * Builds the JSON request body for the service order search. Callers fill the filters, branch and
 * result page through the setters and then call toJson once to get the object to send. There is no
 * getter and no validation, so what is set is what is sent.
 */
package linx.lib.model.valorizacaoOs;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the service order search (BUSCAR_OS): the branch, the filters (empty when unused;
 * status "A" open, "E" closed, "" both) and the page of results.
 */
public class BuscarOsChamada {

    private Filial filial;
    /**
     * A filter left null is dropped from the JSON by org.json's put rather than sent as a JSON
     * null. An empty string is sent as "".
     */
    private String codigoOs, nomeCliente, placa, chassi, status;
    private IntervaloResultado intervaloResultado;

    /**
     * The key strings must match the server's field names exactly, so renaming one silently
     * changes the request.
     */
    private static class BuscarOsChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String CODIGO_OS = "CodigoOs";
        public static final String NOME_CLIENTE = "NomeCliente";
        public static final String PLACA = "Placa";
        public static final String CHASSI = "Chassi";
        public static final String STATUS = "Status";
        public static final String INTERVALO_RESULTADO = "IntervaloResultado";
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

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIntervaloResultado(IntervaloResultado intervaloResultado) {
        this.intervaloResultado = intervaloResultado;
    }

    /**
     * The branch goes as {CodigoFilial, Bandeira} and the page as {Inicio, Quantidade}; both must be set.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // Calling toJsonObject on an unset filial throws a NullPointerException before anything is
        // returned. No partial object is built.
        jsonObj.put(BuscarOsChamadaKeys.FILIAL, filial.toJsonObject());
        jsonObj.put(BuscarOsChamadaKeys.CODIGO_OS, codigoOs);
        jsonObj.put(BuscarOsChamadaKeys.NOME_CLIENTE, nomeCliente);
        jsonObj.put(BuscarOsChamadaKeys.PLACA, placa);
        jsonObj.put(BuscarOsChamadaKeys.CHASSI, chassi);
        jsonObj.put(BuscarOsChamadaKeys.STATUS, status);
        // The page object goes last, so an unset intervaloResultado also fails only here, after
        // the filters are already in place.
        jsonObj.put(BuscarOsChamadaKeys.INTERVALO_RESULTADO, intervaloResultado.toJsonObject());
        return jsonObj;
    }
}
