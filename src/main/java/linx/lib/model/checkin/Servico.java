/*
 * Reads one service from a search result into four text fields. Nothing is parsed to a number, so
 * price and quantity keep the server's text as given.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/** A service found by the service search: code, description, unit price and quantity (texts). */
public class Servico {

    private String codigoServico;
    private String descricao;
    private String valorUnitario;
    private String quantidade;

    private static class ServicoKeys {
        public static final String CODIGO_SERVICO = "CodigoServico";
        public static final String DESCRICAO = "Descricao";
        public static final String VALOR_UNITARIO = "ValorUnitario";
        public static final String QUANTIDADE = "Quantidade";
    }

    /** CodigoServico, Descricao and ValorUnitario are required; Quantidade defaults to "1". */
    public Servico(JSONObject json) throws JSONException {
        // Each of the three getString calls throws JSONException when its key is missing, which
        // fails the whole service.
        codigoServico = json.getString(ServicoKeys.CODIGO_SERVICO);
        descricao = json.getString(ServicoKeys.DESCRICAO);
        valorUnitario = json.getString(ServicoKeys.VALOR_UNITARIO);
        // Example: a service without Quantidade reads as quantity "1", while a numeric Quantidade
        // of 2 is stored as the text "2".
        quantidade = json.optString(ServicoKeys.QUANTIDADE, "1");
    }

    public String getCodigoServico() {
        return codigoServico;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getValorUnitario() {
        return valorUnitario;
    }

    public String getQuantidade() {
        return quantidade;
    }
}
