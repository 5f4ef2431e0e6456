/*
 * Holds the filters of a client search and writes them, with the branch and the page, into one
 * JSON object under the key names kept in the nested constants class. The five filter strings
 * start as empty strings, so a filter that was never set is still sent, with an empty value. The
 * branch and the page have no default and must be set before toJsonObject. Only the name, CPF/CNPJ
 * and phone filters have getters.
 */
package linx.lib.model.fichaAtendimento;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the client search (BUSCAR_CLIENTES and the attendance sheet's search): the branch,
 * the page and the filters. Filters left unset go empty, so any one of them is enough.
 */
public class BuscarClientesChamada {

    private Filial filial;
    private IntervaloResultado intervaloResultado;
    /**
     * The default is empty rather than null because org.json's put drops a key whose value is
     * null. The empty default keeps the key in the request, while setting a filter to null would
     * remove it.
     */
    private String codigoCliente = "";
    private String nomeCliente = "";
    private String cpfCNPJ = "";
    private String dddTelefone = "";
    private String telefone = "";

    /**
     * These are the wire names of the request: the CPF/CNPJ filter goes as "CPFCNPJ" and the area
     * code as "DDDTelefone", spelled exactly as the server reads them.
     */
    private static class BuscarClientesChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String INTERVALO_RESULTADO = "IntervaloResultado";
        public static final String CODIGO_CLIENTE = "CodigoCliente";
        public static final String NOME_CLIENTE = "NomeCliente";
        public static final String CPF_CNPJ = "CPFCNPJ";
        public static final String DDD_TELEFONE = "DDDTelefone";
        public static final String TELEFONE = "Telefone";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setIntervaloResultado(IntervaloResultado intervaloResultado) {
        this.intervaloResultado = intervaloResultado;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public String getCpfCNPJ() {
        return cpfCNPJ;
    }

    public void setCpfCNPJ(String cpfCNPJ) {
        this.cpfCNPJ = cpfCNPJ;
    }

    public String getDddTelefone() {
        return dddTelefone;
    }

    public void setDddTelefone(String dddTelefone) {
        this.dddTelefone = dddTelefone;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    /**
     * The branch goes as {CodigoFilial, Bandeira} and the page as {Inicio, Quantidade}; both must
     * be set.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(BuscarClientesChamadaKeys.FILIAL, filial.toJsonObject());
        jsonObj.put(BuscarClientesChamadaKeys.INTERVALO_RESULTADO, intervaloResultado.toJsonObject());
        jsonObj.put(BuscarClientesChamadaKeys.CODIGO_CLIENTE, codigoCliente);
        jsonObj.put(BuscarClientesChamadaKeys.NOME_CLIENTE, nomeCliente);
        jsonObj.put(BuscarClientesChamadaKeys.CPF_CNPJ, cpfCNPJ);
        jsonObj.put(BuscarClientesChamadaKeys.DDD_TELEFONE, dddTelefone);
        jsonObj.put(BuscarClientesChamadaKeys.TELEFONE, telefone);
        return jsonObj;
    }
}
