/*
 * Holds one consultant as read from the status reply. Every field comes from optString, so a
 * missing key gives an empty string rather than an error, and there are no setters to change a
 * field after construction.
 */
package linx.lib.model.fichaAtendimento;

import org.json.JSONObject;

/** A sales consultant of the branch and his status now ("Disponível", "Em atendimento (2)", "Ausente"). */
public class ConsultorVenda {

    private String codigoConsultorVenda;
    private String nomeConsultorVenda;
    private String status;

    public ConsultorVenda(JSONObject jsonObj) {
        codigoConsultorVenda = jsonObj.optString("CodigoConsultorVenda");
        nomeConsultorVenda = jsonObj.optString("NomeConsultorVenda");
        status = jsonObj.optString("Status");
    }

    public String getCodigoConsultorVenda() {
        return codigoConsultorVenda;
    }

    public String getNomeConsultorVenda() {
        return nomeConsultorVenda;
    }

    public String getStatus() {
        return status;
    }
}
