package linx.lib.model;

import org.json.JSONObject;

/**
 * The local record of an appraisal being filled in (DatabaseManager's appraisal table): its code
 * and what the screen keeps (AvaliacaoSeminovoBd's JSON).
 */
public class AvaliacaoSeminovoBancoLocal {

    private String codigoAvaliacaoSemiNovo;
    private JSONObject dados;

    public String getCodigoAvaliacaoSemiNovo() { return codigoAvaliacaoSemiNovo; }
    public void setCodigoAvaliacaoSemiNovo(String codigo) { codigoAvaliacaoSemiNovo = codigo; }
    public JSONObject getDados() { return dados; }
    public void setDados(JSONObject dados) { this.dados = dados; }
}
