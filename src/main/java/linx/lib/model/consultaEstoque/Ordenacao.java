/*
 * Turns one element of the OrdenacoesNovo or OrdenacoesUsado array into a code and label pair.
 */
package linx.lib.model.consultaEstoque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ordering of the stock search's results. toString gives the description, as a spinner shows it.
 */
public class Ordenacao {

    private String codigoOrdenacao;
    private String descricaoOrdenacao;

    private static class OrdenacaoKeys {
        public static final String CODIGO_ORDENACAO = "CodigoOrdenacao";
        public static final String DESCRICAO_ORDENACAO = "DescricaoOrdenacao";
    }

    /**
     * Both keys are required: a missing one makes getString throw JSONException, and the whole
     * filter reply fails.
     */
    public Ordenacao(JSONObject jsonObj) throws JSONException {
        this.codigoOrdenacao = jsonObj.getString(OrdenacaoKeys.CODIGO_ORDENACAO);
        this.descricaoOrdenacao = jsonObj.getString(OrdenacaoKeys.DESCRICAO_ORDENACAO);
    }

    /**
     * The code identifies the chosen ordering; the description is only shown, through toString.
     */
    public String getCodigoOrdenacao() {
        return codigoOrdenacao;
    }

    @Override
    public String toString() {
        return descricaoOrdenacao;
    }
}
