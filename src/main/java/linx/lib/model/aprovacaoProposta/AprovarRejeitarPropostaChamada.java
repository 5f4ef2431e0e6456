/*
 * Gathers a decision on one proposal through setters and turns it into the request body with
 * toJsonObject. Both booleans default to false, so a call that sets neither of them sends a plain
 * rejection without renegotiation. The branch must be set before toJsonObject, which dereferences
 * it. A null proposal or user code is left out of the body, because put with a null value removes
 * the key.
 */
package linx.lib.model.aprovacaoProposta;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of APROVAR_REJEITAR_PROPOSTA: the decision of the user on a proposal of the branch.
 * Decisao true approves; false rejects, or with Renegociar sends it back to renegotiate.
 */
public class AprovarRejeitarPropostaChamada {

    private String codigoProposta;
    private boolean decisao;
    /**
     * Sent exactly as given, whatever Decisao is; setting Decisao to true does not clear it.
     */
    private boolean renegociar;
    private String codigoUsuario;
    private Filial filial;

    private static class AprovarRejeitarPropostaChamadaKeys {
        public static final String CODIGO_PROPOSTA = "CodigoProposta";
        public static final String DECISAO = "Decisao";
        public static final String RENEGOCIAR = "Renegociar";
        public static final String CODIGO_USUARIO = "CodigoUsuario";
        public static final String FILIAL = "Filial";
    }

    public void setCodigoProposta(String codigoProposta) {
        this.codigoProposta = codigoProposta;
    }

    public void setDecisao(boolean decisao) {
        this.decisao = decisao;
    }

    public void setRenegociar(boolean renegociar) {
        this.renegociar = renegociar;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(AprovarRejeitarPropostaChamadaKeys.CODIGO_PROPOSTA, codigoProposta);
        jsonObj.put(AprovarRejeitarPropostaChamadaKeys.DECISAO, decisao);
        jsonObj.put(AprovarRejeitarPropostaChamadaKeys.RENEGOCIAR, renegociar);
        jsonObj.put(AprovarRejeitarPropostaChamadaKeys.CODIGO_USUARIO, codigoUsuario);
        jsonObj.put(AprovarRejeitarPropostaChamadaKeys.FILIAL, filial.toJsonObject());
        return jsonObj;
    }
}
