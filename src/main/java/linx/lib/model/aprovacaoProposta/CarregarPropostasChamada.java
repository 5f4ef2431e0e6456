package linx.lib.model.aprovacaoProposta;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of CARREGAR_PROPOSTAS: the branch and, to load one proposal's detail, its code (empty
 * for the whole list of proposals waiting for a decision).
 */
public class CarregarPropostasChamada {

    private Filial filial;
    private String codigoProposta;

    private static class CarregarPropostasChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String CODIGO_PROPOSTA = "CodigoProposta";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodigoProposta(String codigoProposta) {
        this.codigoProposta = codigoProposta;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(CarregarPropostasChamadaKeys.FILIAL, filial.toJsonObject());
        jsonObj.put(CarregarPropostasChamadaKeys.CODIGO_PROPOSTA, codigoProposta);
        return jsonObj;
    }
}
