package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of BUSCAR_CODIGO_ICARROS: the entries of one iCarros table, the brands, the models of a
 * brand, or the versions of a model in a model year.
 */
public class BuscarDadosIntegracaoICarrosChamada {

    public static final String TABELA_MARCA = "Marca";
    public static final String TABELA_MODELO = "Modelo";
    public static final String TABELA_VERSAO = "Versao";

    private String nomeTabela;
    private String idMarca;
    private String idModelo;
    private int anoModelo;

    public void setNomeTabela(String nomeTabela) { this.nomeTabela = nomeTabela; }
    public void setIdMarca(String idMarca) { this.idMarca = idMarca; }
    public void setIdModelo(String idModelo) { this.idModelo = idModelo; }
    public void setAnoModelo(int anoModelo) { this.anoModelo = anoModelo; }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("NomeTabela", nomeTabela).put("IdMarca", idMarca).put("IdModelo", idModelo)
                .put("AnoModelo", anoModelo);
    }
}
