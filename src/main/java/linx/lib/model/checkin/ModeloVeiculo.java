package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle model of a brand, as the model searches return it. toString gives the description,
 * as a spinner shows it.
 */
public class ModeloVeiculo {

    private String codigoModeloVeiculo;
    private String descricao;

    private static class ModeloVeiculoKeys {
        public static final String CODIGO_MODELO_VEICULO = "CodigoModeloVeiculo";
        public static final String DESCRICAO = "Descricao";
    }

    public ModeloVeiculo(String codigoModeloVeiculo, String descricao) {
        this.codigoModeloVeiculo = codigoModeloVeiculo;
        this.descricao = descricao;
    }

    /**
     * Both keys are required.
     */
    public ModeloVeiculo(JSONObject jsonObj) throws JSONException {
        this(jsonObj.getString(ModeloVeiculoKeys.CODIGO_MODELO_VEICULO),
                jsonObj.getString(ModeloVeiculoKeys.DESCRICAO));
    }

    public String getCodigoModeloVeiculo() {
        return codigoModeloVeiculo;
    }

    public String getDescricao() {
        return descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
