package linx.lib.util.net;

import java.util.List;

/**
 * Recebe, na thread principal, o fim de uma {@link MultiPostTask}.
 */
public interface OnMultiPostTaskListener {

    /**
     * @param responses as operacoes enviadas, cada uma com sua resposta ou excecao
     * @param done      true quando todas foram enviadas; false se a tarefa foi cancelada
     */
    void onMultiTaskFinished(List<OperationContent> responses, boolean done);
}
