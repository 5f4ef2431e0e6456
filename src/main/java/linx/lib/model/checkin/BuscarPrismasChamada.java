package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of the free prisms of a consultant (BUSCAR_PRISMAS_CHECKIN). */
public class BuscarPrismasChamada {

    private int codigoConsultor;
    private Filial filial;

    private static class BuscarPrismasChamadaKeys {
        public static final String CODIGO_CONSULTOR = "CodigoConsultor";
        public static final String FILIAL = "Filial";
    }

    public void setCodigoConsultor(int codigoConsultor) {
        this.codigoConsultor = codigoConsultor;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    /** The filial must be set; null values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(BuscarPrismasChamadaKeys.CODIGO_CONSULTOR, codigoConsultor);
        json.put(BuscarPrismasChamadaKeys.FILIAL, filial.toJsonObject());
        return json;
    }
}
