package br.linx.dmscore.util.exceptions;

/**
 * The server asks the user to confirm before it goes on: textoConfirmacao is the question and
 * informacoesComplementares names what is being confirmed (e.g. "GerarNF"), so the caller knows
 * which flag to set before sending the request again.
 */
public class LinxDialogConfirmationException extends Exception {

    private final String textoConfirmacao;
    private final String informacoesComplementares;

    public LinxDialogConfirmationException(String textoConfirmacao, String informacoesComplementares) {
        super(textoConfirmacao);
        this.textoConfirmacao = textoConfirmacao;
        this.informacoesComplementares = informacoesComplementares;
    }

    public String getTextoConfirmacao() {
        return textoConfirmacao;
    }

    public String getInformacoesComplementares() {
        return informacoesComplementares;
    }
}
