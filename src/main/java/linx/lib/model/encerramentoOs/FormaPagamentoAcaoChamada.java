package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of FORMA_PAGAMENTO_ACAO: Acao 1 confirms the payer's payment forms, 2 cancels those not
 * confirmed. Read back from the request text,
 * only its action is needed: it tells which action a reply answers.
 */
public class FormaPagamentoAcaoChamada {

    private Filial filial;
    private String codigoOs, tipoServico;
    private int usuario, acao;
    private boolean franquiaChecked;

    public FormaPagamentoAcaoChamada() {
    }

    public FormaPagamentoAcaoChamada(JSONObject jsonObj) throws JSONException {
        acao = jsonObj.getInt("Acao");
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setCodigoOs(String codigoOs) {
        this.codigoOs = codigoOs;
    }

    public void setUsuario(int usuario) {
        this.usuario = usuario;
    }

    public void setTipoServico(String tipoServico) {
        this.tipoServico = tipoServico;
    }

    public int getAcao() {
        return acao;
    }

    public void setAcao(int acao) {
        this.acao = acao;
    }

    public void setFranquiaChecked(boolean franquiaChecked) {
        this.franquiaChecked = franquiaChecked;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("Filial", filial.toJsonObject()).put("CodigoOs", codigoOs).put("Usuario", usuario)
                .put("TipoServico", tipoServico).put("Acao", acao).put("FranquiaChecked", franquiaChecked);
    }
}
