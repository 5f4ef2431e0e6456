/*
 * Pairs a family code with its label, read from one element of the FamiliasVeiculos array.
 */
package linx.lib.model.consultaEstoque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle family offered by the stock search. toString gives the description, as a spinner shows it.
 */
public class FamiliaVeiculo {

    private String codigoFamiliaVeiculo;
    private String descricaoFamiliaVeiculo;

    private static class FamiliaVeiculoKeys {
        public static final String CODIGO_FAMILIA_VEICULO = "CodigoFamiliaVeiculo";
        public static final String DESCRICAO_FAMILIA_VEICULO = "DescricaoFamiliaVeiculo";
    }

    /**
     * Both keys are required: a missing one makes getString throw JSONException.
     */
    public FamiliaVeiculo(JSONObject jsonObj) throws JSONException {
        this.codigoFamiliaVeiculo = jsonObj.getString(FamiliaVeiculoKeys.CODIGO_FAMILIA_VEICULO);
        this.descricaoFamiliaVeiculo = jsonObj.getString(FamiliaVeiculoKeys.DESCRICAO_FAMILIA_VEICULO);
    }

    /**
     * The code is the value a search sends back; the description is only for display, through
     * toString.
     */
    public String getCodigoFamiliaVeiculo() {
        return codigoFamiliaVeiculo;
    }

    @Override
    public String toString() {
        return descricaoFamiliaVeiculo;
    }
}
