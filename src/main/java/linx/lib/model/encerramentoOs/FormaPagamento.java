package linx.lib.model.encerramentoOs;

import org.json.JSONObject;

/** A payment form: in the catalogue {Codigo, Descricao}; chosen for a payer also {Sequencia, Valor}. */
public class FormaPagamento {

    private final String codigo, descricao;
    private final int sequencia;
    private final double valor;

    public FormaPagamento(JSONObject jsonObj) {
        codigo = jsonObj.optString("Codigo");
        descricao = jsonObj.optString("Descricao");
        sequencia = jsonObj.optInt("Sequencia");
        valor = jsonObj.optDouble("Valor", 0);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getSequencia() {
        return sequencia;
    }

    public double getValor() {
        return valor;
    }
}
