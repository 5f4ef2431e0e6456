/*
 * Holds one availability read from a reply object: the constructor copies three required strings,
 * and the getters return them unchanged.
 */
package linx.lib.model.consultaEstoque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle availability the search can filter by, with its colour ("#rrggbb").
 */
public class Disponibilidade {

    private String codigoDisponibilidade;
    private String descricaoDisponibilidade;
    /**
     * Kept exactly as the reply sends it; nothing here parses or checks the colour format.
     */
    private String corDisponibilidade;

    private static class DisponibilidadeKeys {
        public static final String CODIGO_DISPONIBILIDADE = "CodigoDisponibilidade";
        public static final String DESCRICAO_DISPONIBILIDADE = "DescricaoDisponibilidade";
        public static final String COR_DISPONIBILIDADE = "CorDisponibilidade";
    }

    /**
     * Each getString throws JSONException when its key is missing, so one incomplete element makes
     * the whole filter reply in CarregarFiltrosConsultaEstoque fail to load.
     */
    public Disponibilidade(JSONObject jsonObj) throws JSONException {
        this.codigoDisponibilidade = jsonObj.getString(DisponibilidadeKeys.CODIGO_DISPONIBILIDADE);
        this.descricaoDisponibilidade = jsonObj.getString(DisponibilidadeKeys.DESCRICAO_DISPONIBILIDADE);
        this.corDisponibilidade = jsonObj.getString(DisponibilidadeKeys.COR_DISPONIBILIDADE);
    }

    public String getCodigoDisponibilidade() {
        return codigoDisponibilidade;
    }

    public String getDescricaoDisponibilidade() {
        return descricaoDisponibilidade;
    }

    public String getCorDisponibilidade() {
        return corDisponibilidade;
    }
}
