package linx.lib.model.encerramentoOs;

import linx.lib.model.RespostaServico;
import linx.lib.model.valorizacaoOs.OrdemServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of CARREGAR_OS_ENCERRAR: whether the order was already sent to the cashier (closed), its
 * header (as the order search lists it) and the order in detail; both absent on an error.
 */
public class CarregarOsResposta extends RespostaServico {

    private final boolean enviadoCaixa;
    private OrdemServico ordemServico;
    private OrdemServicoDetalhada ordemServicoDetalhada;

    public CarregarOsResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        enviadoCaixa = jsonObj.optBoolean("EnviadoCaixa");
        if (jsonObj.has("OrdemServico")) ordemServico = new OrdemServico(jsonObj.getJSONObject("OrdemServico"));
        if (jsonObj.has("OrdemServicoDetalhada"))
            ordemServicoDetalhada = new OrdemServicoDetalhada(jsonObj.getJSONObject("OrdemServicoDetalhada"));
    }

    public boolean isEnviadoCaixa() {
        return enviadoCaixa;
    }

    public OrdemServico getOrdemServico() {
        return ordemServico;
    }

    public OrdemServicoDetalhada getOrdemServicoDetalhada() {
        return ordemServicoDetalhada;
    }
}
