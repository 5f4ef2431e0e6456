package linx.lib.model.valorizacaoOs;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of CARREGAR_OS: the service order in detail. "OrdemServicoDetalhada" may be absent when
 * Erro is not 0; it is then null.
 */
public class CarregarOsResposta extends RespostaServico {

    private OrdemServicoDetalhada ordemServicoDetalhada;

    private static class CarregarOsRespostaKeys {
        public static final String ORDEM_SERVICO_DETALHADA = "OrdemServicoDetalhada";
    }

    public CarregarOsResposta(JSONObject jsonObj) throws JSONException {
        super(jsonObj.getJSONObject("Resposta"));
        if (jsonObj.has(CarregarOsRespostaKeys.ORDEM_SERVICO_DETALHADA)) {
            ordemServicoDetalhada = new OrdemServicoDetalhada(
                    jsonObj.getJSONObject(CarregarOsRespostaKeys.ORDEM_SERVICO_DETALHADA));
        }
    }

    public OrdemServicoDetalhada getOrdemServicoDetalhada() {
        return ordemServicoDetalhada;
    }
}
