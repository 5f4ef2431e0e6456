package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part of an order one payer (TipoServico: "Cliente", "Seguradora", ...) pays: its values, its
 * transaction, its invoice (NF) and billing clients and the payment forms chosen so far. Unset
 * transaction and clients are null; a franquia to take off the total, when there is one, is given
 * with whether it is taken off (0 and false otherwise).
 */
public class ServicoOs {

    private final String tipoServico, descricaoTransacao, clienteNf, clienteFaturamento;
    private String codTransacao;
    private final double valSubtotal, valDesconto, valFranquia, porcentagemDesconto;
    private double valTotal;
    private final boolean franquiaChecked;
    private final List<FormaPagamento> formasPagamento = new ArrayList<>();

    public ServicoOs(JSONObject jsonObj) throws JSONException {
        tipoServico = jsonObj.getString("TipoServico");
        codTransacao = texto(jsonObj, "CodTransacao");
        descricaoTransacao = texto(jsonObj, "DescricaoTransacao");
        clienteNf = texto(jsonObj, "ClienteNf");
        clienteFaturamento = texto(jsonObj, "ClienteFaturamento");
        valSubtotal = jsonObj.getDouble("ValSubtotal");
        valDesconto = jsonObj.getDouble("ValDesconto");
        valFranquia = jsonObj.optDouble("ValFranquia", 0);
        valTotal = jsonObj.getDouble("ValTotal");
        porcentagemDesconto = jsonObj.optDouble("PorcentagemDesconto", 0);
        franquiaChecked = jsonObj.optBoolean("FranquiaChecked");
        JSONArray formas = jsonObj.optJSONArray("FormasPagamento");
        for (int i = 0; formas != null && i < formas.length(); i++)
            formasPagamento.add(new FormaPagamento(formas.getJSONObject(i)));
    }

    private static String texto(JSONObject jsonObj, String chave) {
        return jsonObj.isNull(chave) ? null : jsonObj.optString(chave);
    }

    public String getTipoServico() {
        return tipoServico;
    }

    public String getCodTransacao() {
        return codTransacao;
    }

    public void setCodTransacao(String codTransacao) {
        this.codTransacao = codTransacao;
    }

    public String getDescricaoTransacao() {
        return descricaoTransacao;
    }

    public String getClienteNf() {
        return clienteNf;
    }

    public String getClienteFaturamento() {
        return clienteFaturamento;
    }

    public List<FormaPagamento> getFormasPagamento() {
        return formasPagamento;
    }

    public double getValSubtotal() {
        return valSubtotal;
    }

    public double getValDesconto() {
        return valDesconto;
    }

    public double getPorcentagemDesconto() {
        return porcentagemDesconto;
    }

    public double getValFranquia() {
        return valFranquia;
    }

    public double getValTotal() {
        return valTotal;
    }

    public void setValTotal(double valTotal) {
        this.valTotal = valTotal;
    }

    public boolean isFranquiaChecked() {
        return franquiaChecked;
    }

    /** What the payment forms chosen so far leave to pay. */
    public double getSaldo() {
        double saldo = valTotal;
        for (FormaPagamento forma : formasPagamento) saldo -= forma.getValor();
        return saldo;
    }
}
