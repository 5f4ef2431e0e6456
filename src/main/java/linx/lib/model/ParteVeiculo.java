package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of a vehicle view (door, bumper, signature, ...) that photos and repairs refer to.
 */
public class ParteVeiculo {

    private int codigoParteVeiculo;
    private String descricaoParteVeiculo;

    private static class ParteVeiculoKeys {
        public static final String CODIGO_PARTE_VEICULO = "CodigoParteVeiculo";
        public static final String DESCRICAO_PARTE_VEICULO = "DescricaoParteVeiculo";
    }

    public ParteVeiculo(int codigoParteVeiculo, String descricaoParteVeiculo) {
        this.codigoParteVeiculo = codigoParteVeiculo;
        this.descricaoParteVeiculo = descricaoParteVeiculo;
    }

    public ParteVeiculo(JSONObject jsonObj) throws JSONException {
        this(jsonObj.getInt(ParteVeiculoKeys.CODIGO_PARTE_VEICULO),
                jsonObj.getString(ParteVeiculoKeys.DESCRICAO_PARTE_VEICULO));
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
        return "ParteVeiculo [codigoParteVeiculo=" + codigoParteVeiculo
                + ", descricaoParteVeiculo=" + descricaoParteVeiculo + "]";
    }
}
