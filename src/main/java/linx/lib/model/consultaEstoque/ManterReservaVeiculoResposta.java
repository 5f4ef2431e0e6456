/*
 * Reads a reservation reply: the nested status object goes to RespostaServico, and the
 * confirmation message is read beside it at the top level.
 */
package linx.lib.model.consultaEstoque;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of manterReservaVeiculo: its status and, when the vehicle was reserved, the confirmation
 * to show.
 */
public class ManterReservaVeiculoResposta extends RespostaServico {

    private String mensagemConfirmacao;

    private static class ManterReservaVeiculoRespostaKeys {
        public static final String RESPOSTA = "Resposta";
        public static final String MENSAGEM_CONFIRMACAO = "MensagemConfirmacao";
    }

    public ManterReservaVeiculoResposta(JSONObject jsonObj) throws JSONException {
        // getJSONObject throws JSONException when "Resposta" is missing, so a reply without a
        // status is never built.
        super(jsonObj.getJSONObject(ManterReservaVeiculoRespostaKeys.RESPOSTA));
        // A reply without a message gives an empty string here, never null.
        this.mensagemConfirmacao = jsonObj.optString(ManterReservaVeiculoRespostaKeys.MENSAGEM_CONFIRMACAO, "");
    }

    public String getMensagemConfirmacao() {
        return mensagemConfirmacao;
    }
}
