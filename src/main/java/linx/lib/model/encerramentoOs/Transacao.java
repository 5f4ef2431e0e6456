package linx.lib.model.encerramentoOs;

import org.json.JSONObject;

/** A fiscal transaction a payer's items are valued and invoiced under: {Codigo, Descricao}. */
public class Transacao {

    private String codigo;
    private String descricao;

    public Transacao() {
    }

    public Transacao(JSONObject jsonObj) {
        codigo = jsonObj.optString("Codigo");
        descricao = jsonObj.optString("Descricao");
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /** The text its spinner row shows. */
    @Override
    public String toString() {
        return descricao;
    }
}
