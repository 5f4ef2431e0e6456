package linx.lib.util;

import android.content.Context;

/**
 * Falha de comunicacao com o servidor, traduzida numa mensagem e numa dica para o usuario.
 * A ultima falha registrada fica guardada para quem for mostra-la.
 */
public class LDMException extends Exception {

    public enum Erro {
        CONEXAO_RECUSADA("Conexão recusada pelo servidor.",
                "Confira o endereço, a porta e o protocolo nas Configurações."),
        ENDERECO_NAO_ENCONTRADO("Endereço do servidor não encontrado.",
                "Confira o endereço informado nas Configurações."),
        SEM_ROTA("Não há rota até o servidor.",
                "Confira a rede do dispositivo e o endereço nas Configurações."),
        SEM_CONEXAO("Sem conexão com a rede local.",
                "Confira a rede do dispositivo."),
        SEM_DMS_CONFIGURACAO("DMS não informado.",
                "Informe o DMS nas Configurações."),
        SEM_DMS("DMS não informado.",
                "Informe o DMS e tente novamente."),
        SERVICO_NAO_ENCONTRADO("Serviço não encontrado no servidor.",
                "Confira se o DMS e o serviço estão disponíveis.");

        private final String mensagem, dica;

        Erro(String mensagem, String dica) {
            this.mensagem = mensagem;
            this.dica = dica;
        }

        public String getMensagem() { return mensagem; }

        public String getDica() { return dica; }
    }

    private static LDMException exception;

    private final Erro erro;
    private final String complemento;

    public LDMException(Context context, Erro erro, Exception causa, String complemento) {
        super(erro.getMensagem(), causa);
        this.erro = erro;
        this.complemento = complemento == null ? "" : complemento;
    }

    /** A mensagem, a dica e os parametros atuais que ajudam a corrigir a falha. */
    public String getDica() {
        return erro.getMensagem() + "\n" + erro.getDica() + complemento;
    }

    public static LDMException getException() { return exception; }

    public static void setException(LDMException e) { exception = e; }
}
