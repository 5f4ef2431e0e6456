/*
 * Reads one element of the Situacoes array into a code and its description, both required by
 * getString.
 */
package linx.lib.model.consultaEstoque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stock situation (e.g. in stock, in transit) the search can filter by.
 */
public class Situacao {

    private String codigoSituacao;
    private String descricaoSituacao;

    private static class SituacaoKeys {
        public static final String CODIGO_SITUACAO = "CodigoSituacao";
        public static final String DESCRICAO_SITUACAO = "DescricaoSituacao";
    }

    /**
     * Unlike the spinner items, this class keeps Object's toString, so a view must show
     * getDescricaoSituacao itself.
     */
    public Situacao(JSONObject jsonObj) throws JSONException {
        this.codigoSituacao = jsonObj.getString(SituacaoKeys.CODIGO_SITUACAO);
        this.descricaoSituacao = jsonObj.getString(SituacaoKeys.DESCRICAO_SITUACAO);
    }

    public String getCodigoSituacao() {
        return codigoSituacao;
    }

    public String getDescricaoSituacao() {
        return descricaoSituacao;
    }
}
