/*
 * Collects the fields of a transaction-change request through setters and writes them as one flat
 * JSON object, with the branch nested as its own object. Nothing is checked when a field is set,
 * and toJson reads every field, so the branch must be set before it is called.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/** Request of TROCAR_TRANSACAO_OS: the payer of the order whose transaction changes, and the new one. */
public class TrocaTransacaoChamada {

    private Filial filial;
    private String tipoServico, codigoTransacao, codigoOS, codigoUsuario;

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setTipoServico(String tipoServico) {
        this.tipoServico = tipoServico;
    }

    public void setCodigoTransacao(String codigoTransacao) {
        this.codigoTransacao = codigoTransacao;
    }

    public void setCodigoOS(String codigoOS) {
        this.codigoOS = codigoOS;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public JSONObject toJson() throws JSONException {
        // The order code goes out under "CodigoOs" and the user code under "Usuario", not under
        // the field names; org.json's put drops a key whose value is null, so a string never set
        // is omitted.
        return new JSONObject().put("Filial", filial.toJsonObject()).put("TipoServico", tipoServico)
                .put("CodigoTransacao", codigoTransacao).put("CodigoOs", codigoOS).put("Usuario", codigoUsuario);
    }
}
