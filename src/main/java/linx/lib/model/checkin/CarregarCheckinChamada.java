package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of a check-in (CARREGAR_CHECKIN): its code and, for a scheduled one, the agenda's.
 */
public class CarregarCheckinChamada {

    private String codigoAgenda;
    private int codigoCheckin;
    private Filial filial;

    private static class CarregarCheckinChamadaKeys {
        public static final String CODIGO_AGENDA = "CodigoAgenda";
        public static final String CODIGO_CHECKIN = "CodigoCheckin";
        public static final String FILIAL = "Filial";
    }

    public void setCodigoAgenda(String codigoAgenda) {
        this.codigoAgenda = codigoAgenda;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    /** The filial must be set; null values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(CarregarCheckinChamadaKeys.CODIGO_AGENDA, codigoAgenda);
        json.put(CarregarCheckinChamadaKeys.CODIGO_CHECKIN, codigoCheckin);
        json.put(CarregarCheckinChamadaKeys.FILIAL, filial.toJsonObject());
        return json;
    }
}
