/*
 * Parses the reply to the operation that loads the check-in form data. The nested Resposta object
 * goes to RespostaServico, and this class then only checks that eight list keys exist at the top
 * level. The values under those keys are not read or stored here, so a reply passes as long as
 * each key is present.
 */
package linx.lib.model.checkin;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class CarregarCamposCheckinResposta extends RespostaServico {

    public static final String NOME_OPERACAO = "carregarCamposCheckinResposta";

    /**
     * This constant is public next to NOME_OPERACAO, but nothing in this class reads it.
     */
    public static final int VALIDADE_OPERACAO = 10;

    public CarregarCamposCheckinResposta(JSONObject jsonObject) throws JSONException {
        // getJSONObject throws a JSONException when Resposta is absent or is not an object, so
        // that failure happens before any of the key checks below.
        super(jsonObject.getJSONObject("Resposta"));

        // has is true even when a key maps to JSON null, so a null list still passes. The checks
        // run in this order and stop at the first missing key; a reply lacking only Cores fails
        // with the message Missing key: "Cores".
        if ( !jsonObject.has(CarregarCamposCheckinRespostaKeys.ITENS_CHECKLIST_CATEGORIAS) ) {
            throw new JSONException("Missing key: \"" + CarregarCamposCheckinRespostaKeys.ITENS_CHECKLIST_CATEGORIAS + "\".");
        }
        if ( !jsonObject.has(CarregarCamposCheckinRespostaKeys.TIPOS_SERVICOS) ) {
            throw new JSONException("Missing key: \"" + CarregarCamposCheckinRespostaKeys.TIPOS_SERVICOS + "\".");
        }
        if ( !jsonObject.has(CarregarCamposCheckinRespostaKeys.MOTIVOS_EXCLUSAO) ) {
            throw new JSONException("Missing key: \"" + CarregarCamposCheckinRespostaKeys.MOTIVOS_EXCLUSAO + "\".");
        }
        if ( !jsonObject.has(CarregarCamposCheckinRespostaKeys.CORES) ) {
            throw new JSONException("Missing key: \"" + CarregarCamposCheckinRespostaKeys.CORES + "\".");
        }
        if ( !jsonObject.has(CarregarCamposCheckinRespostaKeys.TIPOS_COMBUSTIVEL) ) {
            throw new JSONException("Missing key: \"" + CarregarCamposCheckinRespostaKeys.TIPOS_COMBUSTIVEL + "\".");
        }
        if ( !jsonObject.has(CarregarCamposCheckinRespostaKeys.TIPOS_CLASSIFICACAO_SOLICITACAO) ) {
            throw new JSONException("Missing key: \"" + CarregarCamposCheckinRespostaKeys.TIPOS_CLASSIFICACAO_SOLICITACAO + "\".");
        }
        if ( !jsonObject.has(CarregarCamposCheckinRespostaKeys.TIPOS_VIA) ) {
            throw new JSONException("Missing key: \"" + CarregarCamposCheckinRespostaKeys.TIPOS_VIA + "\".");
        }
        if ( !jsonObject.has(CarregarCamposCheckinRespostaKeys.SOLICITACOES_PRE_DETERMINADAS) ) {
            throw new JSONException("Missing key: \"" + CarregarCamposCheckinRespostaKeys.SOLICITACOES_PRE_DETERMINADAS + "\".");
        }
    }

    private static class CarregarCamposCheckinRespostaKeys {

        private static final String ITENS_CHECKLIST_CATEGORIAS = "ItensChecklistCategorias";
        private static final String TIPOS_SERVICOS = "TiposServicos";
        /**
         * The constant name is shorter than the JSON key it holds, MotivosExclusaoSolicitacao.
         */
        private static final String MOTIVOS_EXCLUSAO = "MotivosExclusaoSolicitacao";
        private static final String CORES = "Cores";
        private static final String TIPOS_COMBUSTIVEL = "TiposCombustivel";
        private static final String TIPOS_CLASSIFICACAO_SOLICITACAO = "TiposClassificacaoSolicitacao";
        private static final String TIPOS_VIA = "TiposVia";
        private static final String SOLICITACOES_PRE_DETERMINADAS = "SolicitacoesPreDeterminadas";
    }

}
