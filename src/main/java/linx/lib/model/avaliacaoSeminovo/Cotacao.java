/*
 * Holds one quote with a numeric code and converts it to and from JSON under the same three keys.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A quote the appraiser took from a store: the store's name and the value as typed ("R$ 1.234,56").
 */
public class Cotacao {

    private int codigoCotacao;
    /**
     * These start as empty strings, so a quote built by the empty constructor still writes both
     * keys; codigoCotacao starts at 0 and is always written.
     */
    private String descricaoCotacao = "";
    private String valorCotacao = "";

    public Cotacao() {
    }

    public Cotacao(JSONObject o) throws JSONException {
        // All three keys are required; a missing one throws JSONException.
        codigoCotacao = o.getInt("CodigoCotacao");
        descricaoCotacao = o.getString("DescricaoCotacao");
        valorCotacao = o.getString("ValorCotacao");
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("CodigoCotacao", codigoCotacao).put("DescricaoCotacao", descricaoCotacao)
                .put("ValorCotacao", valorCotacao);
    }

    public void setCodigoCotacao(int codigoCotacao) { this.codigoCotacao = codigoCotacao; }
    public String getDescricaoCotacao() { return descricaoCotacao; }
    public void setDescricaoCotacao(String descricaoCotacao) { this.descricaoCotacao = descricaoCotacao; }
    public String getValorCotacao() { return valorCotacao; }
    public void setValorCotacao(String valorCotacao) { this.valorCotacao = valorCotacao; }
}
