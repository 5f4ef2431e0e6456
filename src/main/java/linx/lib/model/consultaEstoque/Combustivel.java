package linx.lib.model.consultaEstoque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fuel type offered by the search screens. toString gives the description, as a spinner shows
 * it.
 */
public class Combustivel {

    private String codigoCombustivel;
    private String descricao;

    private static class CombustivelKeys {
        public static final String CODIGO_COMBUSTIVEL = "CodigoCombustivel";
        public static final String DESCRICAO = "Descricao";
    }

    /**
     * Both keys are required.
     */
    public Combustivel(JSONObject jsonObj) throws JSONException {
        this.codigoCombustivel = jsonObj.getString(CombustivelKeys.CODIGO_COMBUSTIVEL);
        this.descricao = jsonObj.getString(CombustivelKeys.DESCRICAO);
    }

    public String getCodigoCombustivel() {
        return codigoCombustivel;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
