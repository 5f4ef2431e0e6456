package linx.lib.model.fichaAtendimento;

import org.json.JSONObject;

/** An origin of the traffic (how the client heard of the dealer), shown by description. */
public class OrigemTrafego {

    private String codigoOrigemTrafego;
    private String descricaoOrigemTrafego;

    public OrigemTrafego(JSONObject jsonObj) {
        codigoOrigemTrafego = jsonObj.optString("CodigoOrigemTrafego");
        descricaoOrigemTrafego = jsonObj.optString("DescricaoOrigemTrafego");
    }

    public String getCodigoOrigemTrafego() {
        return codigoOrigemTrafego;
    }

    public String getDescricaoOrigemTrafego() {
        return descricaoOrigemTrafego;
    }

    @Override
    public String toString() {
        return descricaoOrigemTrafego;
    }
}
