/*
 * Bundles a filled sheet, the branch and the user into the save request and returns it already
 * rendered as a JSON string. The sheet and the branch must be set before toJsonString; the user
 * code defaults to empty, so it is sent even when never set.
 */
package linx.lib.model.fichaAtendimento;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of MANTER_FICHA_ATENDIMENTO (and of the lead check): the sheet, the branch and the user
 * who fills it.
 */
public class ManterFichaAtendimentoChamada {

    private FichaAtendimento fichaAtendimento;
    private Filial filial;
    private String codigoUsuario = "";

    public void setFichaAtendimento(FichaAtendimento fichaAtendimento) {
        this.fichaAtendimento = fichaAtendimento;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public String toJsonString() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // The sheet's JSON object is embedded as it is; its required fields were checked by its
        // own setters, not here.
        jsonObj.put("FichaAtendimento", fichaAtendimento.toJsonObject());
        jsonObj.put("Filial", filial.toJsonObject());
        jsonObj.put("CodigoUsuario", codigoUsuario);
        return jsonObj.toString();
    }
}
