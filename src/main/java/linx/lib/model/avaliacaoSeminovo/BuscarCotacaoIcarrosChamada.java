/*
 * Builds the JSON body of the iCarros price lookup from a branch and three numbers.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of BUSCAR_COTACAO_ICARROS: the iCarros version, model year and mileage to price. */
public class BuscarCotacaoIcarrosChamada {

    private Filial filial;
    /**
     * These are primitive ints, so a value never set goes out as 0 instead of being left out.
     */
    private int anoModelo;
    private int quilometragem;
    private int versao;

    public void setFilial(Filial filial) { this.filial = filial; }
    public void setAnoModelo(int anoModelo) { this.anoModelo = anoModelo; }
    public void setQuilometragem(int quilometragem) { this.quilometragem = quilometragem; }
    public void setVersao(int versao) { this.versao = versao; }

    public JSONObject toJsonObject() throws JSONException {
        // Filial must be set first, or this throws NullPointerException.
        return new JSONObject().put("Filial", filial.toJsonObject()).put("AnoModelo", anoModelo)
                .put("Quilometragem", quilometragem).put("Versao", versao);
    }
}
