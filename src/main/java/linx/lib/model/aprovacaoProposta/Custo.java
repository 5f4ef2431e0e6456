/*
 * Holds one cost line of a proposal's detail: a sign, a description and two amounts. All four are
 * required and read once by the constructor, which throws JSONException on any missing key.
 */
package linx.lib.model.aprovacaoProposta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cost of the proposal: its sign ("+" or "-"), present value and historical value.
 */
public class Custo {

    /**
     * Kept as the text received and never applied to the amounts, which stay exactly as sent.
     */
    private String sinalCusto;
    private String descricaoCusto;
    private double valorPresente;
    private double valorHistorico;

    public Custo(JSONObject jsonObj) throws JSONException {
        this.sinalCusto = jsonObj.getString("SinalCusto");
        this.descricaoCusto = jsonObj.getString("DescricaoCusto");
        this.valorPresente = jsonObj.getDouble("ValorPresente");
        this.valorHistorico = jsonObj.getDouble("ValorHistorico");
    }

    public String getSinalCusto() {
        return sinalCusto;
    }

    public String getDescricaoCusto() {
        return descricaoCusto;
    }

    public double getValorPresente() {
        return valorPresente;
    }

    public double getValorHistorico() {
        return valorHistorico;
    }
}
