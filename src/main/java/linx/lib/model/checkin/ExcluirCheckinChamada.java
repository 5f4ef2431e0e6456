/*
 * Builds the JSON body for deleting a check-in from a check-in code and the filial's own JSON.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/** Request deleting a check-in left unfinished (EXCLUIR_CHECKIN). */
public class ExcluirCheckinChamada {

    /**
     * Boxed, so an unset code leaves the CodigoCheckin key out of the JSON instead of sending 0.
     */
    private Integer codigoCheckin;
    private Filial filial;

    private static class ExcluirCheckinChamadaKeys {
        public static final String CODIGO_CHECKIN = "CodigoCheckin";
        public static final String FILIAL = "Filial";
    }

    public void setCodigoCheckin(Integer codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    /** The filial must be set; null values are left out. */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ExcluirCheckinChamadaKeys.CODIGO_CHECKIN, codigoCheckin);
        // The filial is nested as its own object; an unset filial throws NullPointerException
        // here.
        json.put(ExcluirCheckinChamadaKeys.FILIAL, filial.toJsonObject());
        return json;
    }
}
