/*
 * Holds a chassis, a plate and a branch code as plain strings and writes them as a flat JSON
 * request. None of the three is required, so an unset field does not stop toJson; it only drops
 * that key.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of a vehicle by chassis and plate at a branch (BUSCAR_VEICULO). */
public class BuscarVeiculoVWChamada {

    private String chassi;
    private String placa;
    /**
     * The branch goes out as its code text, not as a nested Filial object as in the other check-in
     * requests.
     */
    private String codigoFilial;

    private static class BuscarVeiculoVWChamadaKeys {
        public static final String CHASSI = "Chassi";
        public static final String PLACA = "Placa";
        public static final String CODIGO_FILIAL = "CodigoFilial";
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    /** Null values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(BuscarVeiculoVWChamadaKeys.CHASSI, chassi);
        json.put(BuscarVeiculoVWChamadaKeys.PLACA, placa);
        json.put(BuscarVeiculoVWChamadaKeys.CODIGO_FILIAL, codigoFilial);
        return json;
    }
}
