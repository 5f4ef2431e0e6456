package linx.lib.model.encerramentoOs;

import org.json.JSONObject;

/** A kind of paying client (fonte pagadora) the order is closed for: {Codigo, Descricao}. */
public class FontePagadora {

    private String codigo;
    private String descricao;

    public FontePagadora() {
    }

    public FontePagadora(JSONObject jsonObj) {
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
