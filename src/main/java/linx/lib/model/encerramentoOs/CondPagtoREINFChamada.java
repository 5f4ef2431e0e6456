/*
 * Gathers the branch, the user and the two REINF code arrays through setters and writes them out
 * as one JSON object.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Request of BUSCAR_CONDICAO_PAGTO_REINF: the branch, the user and the order's IR and PCC codes. */
public class CondPagtoREINFChamada {

    private Filial filial;
    private String codigoUsuario;
    /**
     * Each array is stored as the reference passed in, so changes the caller makes before toJson
     * show up in the request.
     */
    private JSONArray codigosPagtoIRReinf, codigosPagtoPCCReinf;

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public void setCodigosPagtoIRReinf(JSONArray codigosPagtoIRReinf) {
        this.codigosPagtoIRReinf = codigosPagtoIRReinf;
    }

    public void setCodigosPagtoPCCReinf(JSONArray codigosPagtoPCCReinf) {
        this.codigosPagtoPCCReinf = codigosPagtoPCCReinf;
    }

    /**
     * setFilial must run first, or filial.toJsonObject() throws NullPointerException. A null user
     * or array is left out of the request, since org.json's put removes a key given null.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("Filial", filial.toJsonObject()).put("CodigoUsuario", codigoUsuario)
                .put("CodigosPagtoIRReinf", codigosPagtoIRReinf).put("CodigosPagtoPCCReinf", codigosPagtoPCCReinf);
    }
}
