/*
 * Collects a search text, a vehicle model code and a branch through three setters and turns them
 * into the JSON body of a service search. No field is read back, so toJson is the only output. The
 * nested key class holds the wire names, and renaming one changes what the server receives.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the service search (BUSCAR_SERVICOS_CHECKIN): text, vehicle model and branch.
 */
public class BuscarItemSolicitacaoServicoChamada {

    private Filial filial;
    private String descricao;
    private String codigoModeloVeiculo;

    private static class BuscarItemSolicitacaoServicoChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String DESCRICAO = "Descricao";
        public static final String CODIGO_MODELO_VEICULO = "CodigoModeloVeiculo";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setCodigoModeloVeiculo(String codigoModeloVeiculo) {
        this.codigoModeloVeiculo = codigoModeloVeiculo;
    }

    /** The filial must be set; null values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // filial.toJsonObject() runs before any key is written, so an unset filial throws
        // NullPointerException and no object is returned.
        json.put(BuscarItemSolicitacaoServicoChamadaKeys.FILIAL, filial.toJsonObject());
        json.put(BuscarItemSolicitacaoServicoChamadaKeys.DESCRICAO, descricao);
        json.put(BuscarItemSolicitacaoServicoChamadaKeys.CODIGO_MODELO_VEICULO, codigoModeloVeiculo);
        return json;
    }
}
