package linx.lib.model.consultaEstoque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle brand offered by the stock search. toString gives the description, as a spinner shows it.
 */
public class Bandeira {

    private String codigoBandeira;
    private String descricaoBandeira;

    private static class BandeiraKeys {
        public static final String CODIGO_BANDEIRA = "CodigoBandeira";
        public static final String DESCRICAO_BANDEIRA = "DescricaoBandeira";
    }

    public Bandeira(JSONObject jsonObj) throws JSONException {
        this.codigoBandeira = jsonObj.getString(BandeiraKeys.CODIGO_BANDEIRA);
        this.descricaoBandeira = jsonObj.getString(BandeiraKeys.DESCRICAO_BANDEIRA);
    }

    public String getCodigoBandeira() {
        return codigoBandeira;
    }

    @Override
    public String toString() {
        return descricaoBandeira;
    }
}
