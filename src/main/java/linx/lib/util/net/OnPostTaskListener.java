package linx.lib.util.net;

/**
 * Recebe, na thread principal, o fim de uma {@link PostTask}.
 */
public interface OnPostTaskListener {

    /**
     * @param response   o texto da resposta do servidor; null se a chamada falhou
     * @param data       o conteudo enviado
     * @param operation  a operacao chamada
     * @param isResposta true quando a tarefa terminou (com ou sem resposta); false se foi cancelada
     */
    void onTaskFinished(String response, Object data, Service.Operation operation, boolean isResposta);
}
