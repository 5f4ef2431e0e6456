/*
 * Carries the client's identity for the open-attendance search and writes it as a flat JSON object
 * with seven keys. The code starts as null and the six text fields as empty strings, so a client
 * given only a name still serializes with every key present. Only the name has a getter.
 */
package linx.lib.model.fichaAtendimento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client whose open attendances are searched: its code and, to find it without one, its
 * CPF/CNPJ, name, phone and mobile (area code apart).
 */
public class ClienteAtendimentoAberto {

    private Integer codigoCliente;
    private String cPFCNPJ = "";
    private String nomeCliente = "";
    private String dDDTelefone = "";
    private String telefone = "";
    private String dDDCelular = "";
    private String celular = "";

    public void setCodigoCliente(Integer codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setcPFCNPJ(String cPFCNPJ) {
        this.cPFCNPJ = cPFCNPJ;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setdDDTelefone(String dDDTelefone) {
        this.dDDTelefone = dDDTelefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setdDDCelular(String dDDCelular) {
        this.dDDCelular = dDDCelular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // An unset code is sent as 0 instead of being dropped, since org.json's put would remove
        // the key for a null value.
        jsonObj.put("CodigoCliente", codigoCliente == null ? 0 : codigoCliente);
        jsonObj.put("CPFCNPJ", cPFCNPJ);
        jsonObj.put("NomeCliente", nomeCliente);
        jsonObj.put("DDDTelefone", dDDTelefone);
        jsonObj.put("Telefone", telefone);
        jsonObj.put("DDDCelular", dDDCelular);
        jsonObj.put("Celular", celular);
        return jsonObj;
    }
}
