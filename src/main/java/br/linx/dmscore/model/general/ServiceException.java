package br.linx.dmscore.model.general;

/** An error the DMS reported in a reply's Resposta; the message is its messages, one a line. */
public class ServiceException extends Exception {

    public ServiceException(Resposta resposta) {
        super(resposta.getMensagens().isEmpty() ? "Erro " + resposta.getErro() + " no servidor."
                : String.join("\n", resposta.getMensagens()));
    }
}
