/*
 * Holds one other income or expense line of a proposal's detail; all three keys are required.
 */
package linx.lib.model.aprovacaoProposta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another income ("+") or expense ("-") of the proposal.
 */
public class OutraReceitaDespesa {

    /**
     * The sign is kept as text and not applied, so valorOutras stays as sent and the caller
     * decides whether to add or subtract it.
     */
    private String sinalOutras;
    private String descricaoOutras;
    private double valorOutras;

    public OutraReceitaDespesa(JSONObject jsonObj) throws JSONException {
        this.sinalOutras = jsonObj.getString("SinalOutras");
        this.descricaoOutras = jsonObj.getString("DescricaoOutras");
        this.valorOutras = jsonObj.getDouble("ValorOutras");
    }

    public String getSinalOutras() {
        return sinalOutras;
    }

    public String getDescricaoOutras() {
        return descricaoOutras;
    }

    public double getValorOutras() {
        return valorOutras;
    }
}
