/*
 * Holds a vehicle part's numeric code and description, plus the areas it covers on the view's
 * picture. The JSON constructor chains to the plain one, then fills the region list. The plain
 * constructor leaves that list empty.
 */
package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of a vehicle view (door, bumper, signature, ...) that photos and repairs refer to.
 */
public class ParteVeiculo {

    private int codigoParteVeiculo;
    private String descricaoParteVeiculo;
    /**
     * This list is final and filled only by the JSON constructor, so getRegioes never returns
     * null; it is empty when there are no regions.
     */
    private final List<Regiao> regioes = new ArrayList<Regiao>();

    private static class ParteVeiculoKeys {
        public static final String CODIGO_PARTE_VEICULO = "CodigoParteVeiculo";
        public static final String DESCRICAO_PARTE_VEICULO = "DescricaoParteVeiculo";
    }

    public ParteVeiculo(int codigoParteVeiculo, String descricaoParteVeiculo) {
        this.codigoParteVeiculo = codigoParteVeiculo;
        this.descricaoParteVeiculo = descricaoParteVeiculo;
    }

    /** "Regioes" (the part's areas on the view's picture) is optional. */
    public ParteVeiculo(JSONObject jsonObj) throws JSONException {
        // The code and description are required, so a missing one throws before any region is
        // read.
        this(jsonObj.getInt(ParteVeiculoKeys.CODIGO_PARTE_VEICULO),
                jsonObj.getString(ParteVeiculoKeys.DESCRICAO_PARTE_VEICULO));
        JSONArray regioesJson = jsonObj.optJSONArray("Regioes");
        // The null test sits in the loop condition, so a reply without "Regioes" skips the loop. A
        // region that fails to parse throws and stops the whole part.
        for (int i = 0; regioesJson != null && i < regioesJson.length(); i++) {
            regioes.add(new Regiao(regioesJson.getJSONObject(i)));
        }
    }

    public List<Regiao> getRegioes() {
        // This returns the live list, not a copy, so a caller's changes affect this part.
        return regioes;
    }

    public int getCodigoParteVeiculo() {
        return codigoParteVeiculo;
    }

    public String getDescricaoParteVeiculo() {
        return descricaoParteVeiculo;
    }

    public void setDescricaoParteVeiculo(String descricaoParteVeiculo) {
        this.descricaoParteVeiculo = descricaoParteVeiculo;
    }

    @Override
    public String toString() {
        // Regions are left out of the text.
        return "ParteVeiculo [codigoParteVeiculo=" + codigoParteVeiculo
                + ", descricaoParteVeiculo=" + descricaoParteVeiculo + "]";
    }
}
