/*
 * Builds the JSON body of the appraisal search from a branch, a result range and the user's code,
 * with each nested object coming from its own toJsonObject.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of BUSCAR_AVALIACAO_SEMINOVO: a page of the branch's appraisals, for the user. */
public class BuscarAvaliacaoSeminovoChamada {

    private Filial filial;
    private IntervaloResultado intervaloResultado;
    private String codigoUsuario;

    public void setFilial(Filial filial) { this.filial = filial; }
    public void setIntervaloResultado(IntervaloResultado intervalo) { this.intervaloResultado = intervalo; }
    public void setCodigoUsuario(String codigoUsuario) { this.codigoUsuario = codigoUsuario; }

    public JSONObject toJsonObject() throws JSONException {
        // Filial and IntervaloResultado must be set first, or this throws NullPointerException; a
        // null user code only drops its key.
        return new JSONObject().put("Filial", filial.toJsonObject())
                .put("IntervaloResultado", intervaloResultado.toJsonObject()).put("CodigoUsuario", codigoUsuario);
    }
}
