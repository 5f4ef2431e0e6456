/*
 * Carries one discount request through a read, edit and send cycle. The constructor copies
 * fourteen values from a reply element, the setters change the decision, the notes and the rates
 * and values, and toJson writes all fourteen back under the same keys. The branch, order and
 * sequence have no setters, so they leave exactly as they arrived. Rates and values are
 * independent doubles: nothing here derives one from the other, so a caller that changes a rate
 * must also set the matching value when the two should agree.
 */
package linx.lib.model.aprovacaoDescontosOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One discount request of a service order: the rates and values asked for and approved, on parts
 * and on labour, and the notes each way. Read from BUSCAR_ITENS_DESCONTOS_OS; after the approver's
 * edits, toJson is the body of APROVAR_ITENS_DESCONTOS_OS. CodigoFilial, CodigoOs and Sequencia
 * identify the item and go back unchanged.
 */
public class ItemDesconto {

    private String codigoFilial;
    private String codigoOs;
    /**
     * Position of this request within its order; together with the branch and the order code it
     * identifies the item, so it is read and written but never set.
     */
    private int sequencia;
    /**
     * Starts as the server's value, so an item whose decision is never touched is sent back with
     * the decision it came with.
     */
    private boolean aprovado;
    private String observacaoIda;
    private String observacaoVolta;
    /**
     * Parts (Peca) and labour (MaoObra) each have a requested and an approved rate and value; all
     * eight are raw doubles, stored with no rounding or range check.
     */
    private double taxaSolicitadoPeca;
    private double taxaAprovadoPeca;
    private double valorSolicitadoPeca;
    private double valorAprovadoPeca;
    private double taxaSolicitadoMaoObra;
    private double taxaAprovadoMaoObra;
    private double valorSolicitadoMaoObra;
    private double valorAprovadoMaoObra;

    private static class ItemDescontoKeys {
        public static final String CODIGO_FILIAL = "CodigoFilial";
        public static final String CODIGO_OS = "CodigoOs";
        public static final String SEQUENCIA = "Sequencia";
        public static final String APROVADO = "Aprovado";
        public static final String OBSERVACAO_IDA = "ObservacaoIda";
        public static final String OBSERVACAO_VOLTA = "ObservacaoVolta";
        public static final String TAXA_SOLICITADO_PECA = "TaxaSolicitadoPeca";
        public static final String TAXA_APROVADO_PECA = "TaxaAprovadoPeca";
        public static final String VALOR_SOLICITADO_PECA = "ValorSolicitadoPeca";
        public static final String VALOR_APROVADO_PECA = "ValorAprovadoPeca";
        public static final String TAXA_SOLICITADO_MAO_OBRA = "TaxaSolicitadoMaoObra";
        public static final String TAXA_APROVADO_MAO_OBRA = "TaxaAprovadoMaoObra";
        public static final String VALOR_SOLICITADO_MAO_OBRA = "ValorSolicitadoMaoObra";
        public static final String VALOR_APROVADO_MAO_OBRA = "ValorAprovadoMaoObra";
    }

    /**
     * Every key is required.
     */
    public ItemDesconto(JSONObject jsonObj) throws JSONException {
        this.codigoFilial = jsonObj.getString(ItemDescontoKeys.CODIGO_FILIAL);
        this.codigoOs = jsonObj.getString(ItemDescontoKeys.CODIGO_OS);
        // getInt and getDouble throw JSONException when a key is missing or its value cannot be
        // read as a number; a numeric string is coerced and accepted.
        this.sequencia = jsonObj.getInt(ItemDescontoKeys.SEQUENCIA);
        this.aprovado = jsonObj.getBoolean(ItemDescontoKeys.APROVADO);
        this.observacaoIda = jsonObj.getString(ItemDescontoKeys.OBSERVACAO_IDA);
        this.observacaoVolta = jsonObj.getString(ItemDescontoKeys.OBSERVACAO_VOLTA);
        this.taxaSolicitadoPeca = jsonObj.getDouble(ItemDescontoKeys.TAXA_SOLICITADO_PECA);
        this.taxaAprovadoPeca = jsonObj.getDouble(ItemDescontoKeys.TAXA_APROVADO_PECA);
        this.valorSolicitadoPeca = jsonObj.getDouble(ItemDescontoKeys.VALOR_SOLICITADO_PECA);
        this.valorAprovadoPeca = jsonObj.getDouble(ItemDescontoKeys.VALOR_APROVADO_PECA);
        this.taxaSolicitadoMaoObra = jsonObj.getDouble(ItemDescontoKeys.TAXA_SOLICITADO_MAO_OBRA);
        this.taxaAprovadoMaoObra = jsonObj.getDouble(ItemDescontoKeys.TAXA_APROVADO_MAO_OBRA);
        this.valorSolicitadoMaoObra = jsonObj.getDouble(ItemDescontoKeys.VALOR_SOLICITADO_MAO_OBRA);
        this.valorAprovadoMaoObra = jsonObj.getDouble(ItemDescontoKeys.VALOR_APROVADO_MAO_OBRA);
    }

    /**
     * Writes every field, changed or not, so the server always receives the full item.
     * JSONObject.put throws JSONException for a NaN or infinite double, so a setter given such a
     * value makes this call fail.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(ItemDescontoKeys.CODIGO_FILIAL, codigoFilial);
        jsonObj.put(ItemDescontoKeys.CODIGO_OS, codigoOs);
        jsonObj.put(ItemDescontoKeys.SEQUENCIA, sequencia);
        jsonObj.put(ItemDescontoKeys.APROVADO, aprovado);
        // A note set to null is dropped from the body, since put with a null value removes the
        // key; getString never yields null, so only a setter can cause this.
        jsonObj.put(ItemDescontoKeys.OBSERVACAO_IDA, observacaoIda);
        jsonObj.put(ItemDescontoKeys.OBSERVACAO_VOLTA, observacaoVolta);
        jsonObj.put(ItemDescontoKeys.TAXA_SOLICITADO_PECA, taxaSolicitadoPeca);
        jsonObj.put(ItemDescontoKeys.TAXA_APROVADO_PECA, taxaAprovadoPeca);
        jsonObj.put(ItemDescontoKeys.VALOR_SOLICITADO_PECA, valorSolicitadoPeca);
        jsonObj.put(ItemDescontoKeys.VALOR_APROVADO_PECA, valorAprovadoPeca);
        jsonObj.put(ItemDescontoKeys.TAXA_SOLICITADO_MAO_OBRA, taxaSolicitadoMaoObra);
        jsonObj.put(ItemDescontoKeys.TAXA_APROVADO_MAO_OBRA, taxaAprovadoMaoObra);
        jsonObj.put(ItemDescontoKeys.VALOR_SOLICITADO_MAO_OBRA, valorSolicitadoMaoObra);
        jsonObj.put(ItemDescontoKeys.VALOR_APROVADO_MAO_OBRA, valorAprovadoMaoObra);
        return jsonObj;
    }

    /**
     * The setters only store. None of them adjusts a linked field, so setting aprovado to false
     * leaves the approved rates and values as they were.
     */
    public void setAprovado(boolean aprovado) {
        this.aprovado = aprovado;
    }

    public String getObservacaoIda() {
        return observacaoIda;
    }

    public void setObservacaoIda(String observacaoIda) {
        this.observacaoIda = observacaoIda;
    }

    public String getObservacaoVolta() {
        return observacaoVolta;
    }

    public void setObservacaoVolta(String observacaoVolta) {
        this.observacaoVolta = observacaoVolta;
    }

    public double getTaxaSolicitadoPeca() {
        return taxaSolicitadoPeca;
    }

    public void setTaxaSolicitadoPeca(double taxaSolicitadoPeca) {
        this.taxaSolicitadoPeca = taxaSolicitadoPeca;
    }

    public double getTaxaAprovadoPeca() {
        return taxaAprovadoPeca;
    }

    public void setTaxaAprovadoPeca(double taxaAprovadoPeca) {
        this.taxaAprovadoPeca = taxaAprovadoPeca;
    }

    public double getValorSolicitadoPeca() {
        return valorSolicitadoPeca;
    }

    public void setValorSolicitadoPeca(double valorSolicitadoPeca) {
        this.valorSolicitadoPeca = valorSolicitadoPeca;
    }

    public double getValorAprovadoPeca() {
        return valorAprovadoPeca;
    }

    /**
     * For example, approving 10.0 of a 12.5 requested parts discount is setValorAprovadoPeca(10.0)
     * while valorSolicitadoPeca stays 12.5; toJson sends both.
     */
    public void setValorAprovadoPeca(double valorAprovadoPeca) {
        this.valorAprovadoPeca = valorAprovadoPeca;
    }

    public double getTaxaSolicitadoMaoObra() {
        return taxaSolicitadoMaoObra;
    }

    public void setTaxaSolicitadoMaoObra(double taxaSolicitadoMaoObra) {
        this.taxaSolicitadoMaoObra = taxaSolicitadoMaoObra;
    }

    public double getTaxaAprovadoMaoObra() {
        return taxaAprovadoMaoObra;
    }

    public void setTaxaAprovadoMaoObra(double taxaAprovadoMaoObra) {
        this.taxaAprovadoMaoObra = taxaAprovadoMaoObra;
    }

    public double getValorSolicitadoMaoObra() {
        return valorSolicitadoMaoObra;
    }

    public void setValorSolicitadoMaoObra(double valorSolicitadoMaoObra) {
        this.valorSolicitadoMaoObra = valorSolicitadoMaoObra;
    }

    public double getValorAprovadoMaoObra() {
        return valorAprovadoMaoObra;
    }

    public void setValorAprovadoMaoObra(double valorAprovadoMaoObra) {
        this.valorAprovadoMaoObra = valorAprovadoMaoObra;
    }
}
