/*
 * Collects a branch, a chassis and the current mileage for the checklist-rules request and writes
 * them as JSON through toJson. The setters may be called in any order before that call.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the checklist rules for a vehicle and its mileage (CARREGAR_REGRAS_ITENS_CHECKIN).
 */
public class CarregarRegrasItensCheckin {

    private Filial filial;
    private String chassi;
    /**
     * An unset mileage stays 0 and is still sent, because a primitive int cannot be left out the
     * way a null text is.
     */
    private int kmAtual;

    private static class CarregarRegrasItensCheckinKeys {
        public static final String FILIAL = "Filial";
        public static final String CHASSI = "Chassi";
        public static final String KM_ATUAL = "KmAtual";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public void setKmAtual(int kmAtual) {
        this.kmAtual = kmAtual;
    }

    /** The filial must be set; null values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // filial.toJsonObject() runs first, so an unset filial throws NullPointerException.
        json.put(CarregarRegrasItensCheckinKeys.FILIAL, filial.toJsonObject());
        json.put(CarregarRegrasItensCheckinKeys.CHASSI, chassi);
        json.put(CarregarRegrasItensCheckinKeys.KM_ATUAL, kmAtual);
        return json;
    }
}
