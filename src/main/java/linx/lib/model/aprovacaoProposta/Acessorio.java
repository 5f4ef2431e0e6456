/*
 * Holds one accessory line of a proposal's detail. Both keys are required, so a missing one throws
 * JSONException and the whole proposal fails to build.
 */
package linx.lib.model.aprovacaoProposta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An accessory sold with the proposal's vehicle.
 */
public class Acessorio {

    private String descricaoAcessorio;
    private double valorAcessorio;

    public Acessorio(JSONObject jsonObj) throws JSONException {
        this.descricaoAcessorio = jsonObj.getString("DescricaoAcessorio");
        this.valorAcessorio = jsonObj.getDouble("ValorAcessorio");
    }

    public String getDescricaoAcessorio() {
        return descricaoAcessorio;
    }

    public double getValorAcessorio() {
        return valorAcessorio;
    }
}
