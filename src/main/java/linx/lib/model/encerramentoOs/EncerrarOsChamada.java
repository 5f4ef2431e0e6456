package linx.lib.model.encerramentoOs;

import linx.lib.model.valorizacaoOs.buscapagamentopayhub.BuscaPagamentoPayhubChamada;

/**
 * Request of ENCERRAR_OS: the same fields as the Payhub payment search (branch, order, user,
 * fonte pagadora, payer, franquia and REINF codes).
 */
public class EncerrarOsChamada extends BuscaPagamentoPayhubChamada {
}
