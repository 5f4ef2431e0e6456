/*
 * Turns one JSON object from the server into an immutable set of text values for a part, a service
 * or a summary line of a service order. Reclamacao builds one for each entry of its parts and
 * services arrays. OrdemServicoDetalhada builds one for the franchise and one for the withheld
 * ICMS. Nothing is parsed or recalculated: the getters hand back exactly what was received.
 */
package linx.lib.model.valorizacaoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part or service of a service order, with the values as the service formats them for display
 * (currency text), so every field is a String.
 */
public class ItemOrdemServico {

    /**
     * Quantities, prices, discounts and totals are kept as received text. Any arithmetic on them
     * must parse the text first, and the format differs for the franchise and ICMS lines described
     * in OrdemServicoDetalhada.
     */
    private String codigo, descricao, data, solicitante, quantidade, valorUnitario, porcentagemDesconto,
            valorDesconto, valorImposto, totalItem;

    /**
     * These names must match the server's keys exactly. A mismatch makes the constructor throw for
     * every item.
     */
    private static class ItemOrdemServicoKeys {
        public static final String CODIGO = "Codigo";
        public static final String DESCRICAO = "Descricao";
        public static final String DATA = "Data";
        public static final String SOLICITANTE = "Solicitante";
        public static final String QUANTIDADE = "Quantidade";
        public static final String VALOR_UNITARIO = "ValorUnitario";
        public static final String PORCENTAGEM_DESCONTO = "PorcentagemDesconto";
        public static final String VALOR_DESCONTO = "ValorDesconto";
        public static final String VALOR_IMPOSTO = "ValorImposto";
        public static final String TOTAL_ITEM = "TotalItem";
    }

    /**
     * Every key is required.
     */
    public ItemOrdemServico(JSONObject jsonObj) throws JSONException {
        // Each getString throws JSONException when its key is absent. One bad item therefore
        // aborts the whole Reclamacao or OrdemServicoDetalhada being built, not just this entry.
        this.codigo = jsonObj.getString(ItemOrdemServicoKeys.CODIGO);
        this.descricao = jsonObj.getString(ItemOrdemServicoKeys.DESCRICAO);
        this.data = jsonObj.getString(ItemOrdemServicoKeys.DATA);
        this.solicitante = jsonObj.getString(ItemOrdemServicoKeys.SOLICITANTE);
        this.quantidade = jsonObj.getString(ItemOrdemServicoKeys.QUANTIDADE);
        this.valorUnitario = jsonObj.getString(ItemOrdemServicoKeys.VALOR_UNITARIO);
        this.porcentagemDesconto = jsonObj.getString(ItemOrdemServicoKeys.PORCENTAGEM_DESCONTO);
        this.valorDesconto = jsonObj.getString(ItemOrdemServicoKeys.VALOR_DESCONTO);
        this.valorImposto = jsonObj.getString(ItemOrdemServicoKeys.VALOR_IMPOSTO);
        // The total is taken as given and is not checked against quantity, unit value, discount
        // and tax.
        this.totalItem = jsonObj.getString(ItemOrdemServicoKeys.TOTAL_ITEM);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getData() {
        return data;
    }

    public String getSolicitante() {
        return solicitante;
    }

    public String getQuantidade() {
        return quantidade;
    }

    public String getValorUnitario() {
        return valorUnitario;
    }

    public String getPorcentagemDesconto() {
        return porcentagemDesconto;
    }

    public String getValorDesconto() {
        return valorDesconto;
    }

    public String getValorImposto() {
        return valorImposto;
    }

    /**
     * The total comes from the server; a caller that needs a sum of items must add these texts
     * itself after parsing them.
     */
    public String getTotalItem() {
        return totalItem;
    }
}
