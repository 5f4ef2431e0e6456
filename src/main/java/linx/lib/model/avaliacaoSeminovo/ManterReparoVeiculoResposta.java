/*
 * Parses a server reply about a repair into the general Resposta, plus the photo path, repair
 * sequence and photo id the reply carries.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.Resposta;

import org.json.JSONObject;

public class ManterReparoVeiculoResposta {

    private Resposta resposta;
    private String caminhoFoto;
    private int sequenciaReparo;
    private long idFoto;

    public ManterReparoVeiculoResposta(JSONObject json) throws Exception {
        carregarDadosJson(json);
    }

    /**
     * Every key read here is required. The org.json get methods throw JSONException when a key is
     * missing or has the wrong type, so the constructor fails rather than returning a half-filled
     * object.
     */
    private void carregarDadosJson(JSONObject json) throws Exception {
        // Resposta
        JSONObject objResposta = json.getJSONObject("Resposta");
        if(objResposta != null) {
            setResposta(new Resposta(objResposta));
        }

        // Atributos
        setCaminhoFoto(json.getString("CaminhoFoto"));
        setSequenciaReparo(json.getInt("SequenciaReparo"));
        setIdFoto(json.getLong("IdFoto"));
    }

    public Resposta getResposta() {
        return resposta;
    }

    public void setResposta(Resposta resposta) {
        this.resposta = resposta;
    }

    public String getCaminhoFoto() {
        return caminhoFoto;
    }

    public void setCaminhoFoto(String caminhoFoto) {
        this.caminhoFoto = caminhoFoto;
    }

    public int getSequenciaReparo() {
        return sequenciaReparo;
    }

    public void setSequenciaReparo(int sequenciaReparo) {
        this.sequenciaReparo = sequenciaReparo;
    }

    public long getIdFoto() {
        return idFoto;
    }

    public void setIdFoto(long idFoto) {
        this.idFoto = idFoto;
    }
}
