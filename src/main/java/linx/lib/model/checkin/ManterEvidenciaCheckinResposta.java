package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a check-in evidence upload (MANTER_EVIDENCIA_CHECKIN): the evidence's sequence and
 * the server's id of its photo (0 for a deletion, or when Erro is not 0).
 */
public class ManterEvidenciaCheckinResposta extends RespostaServico {

    private int sequenciaEvidencia;
    private long idFoto;

    private static class ManterEvidenciaCheckinRespostaKeys {
        public static final String SEQUENCIA_EVIDENCIA = "SequenciaEvidencia";
        public static final String ID_FOTO = "IdFoto";
    }

    public ManterEvidenciaCheckinResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        sequenciaEvidencia = jsonObj.optInt(ManterEvidenciaCheckinRespostaKeys.SEQUENCIA_EVIDENCIA);
        idFoto = jsonObj.optLong(ManterEvidenciaCheckinRespostaKeys.ID_FOTO);
    }

    public int getSequenciaEvidencia() {
        return sequenciaEvidencia;
    }

    public long getIdFoto() {
        return idFoto;
    }
}
