package linx.lib.model.fichaAtendimento;

import org.json.JSONObject;

/** A brand of the client's current vehicle (Toyota sheets), shown by description. */
public class LeadMarca {

    private String codigo;
    private String descricao;

    public LeadMarca(JSONObject jsonObj) {
        codigo = jsonObj.optString("Codigo");
        descricao = jsonObj.optString("Descricao");
    }

    public String getCodigo() {
        return codigo;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
