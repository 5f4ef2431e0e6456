/*
 * Forwards the transaction-type fetch, which takes no arguments, to FaturamentoService; the
 * Observable of TipoTransacao lists is returned as is.
 */
package br.linx.dmscore.repositoryImp.faturamento

import br.linx.dmscore.repository.faturamento.FaturamentoRepository
import br.linx.dmscore.service.faturamento.FaturamentoService

class FaturamentoRepositoryImpl(private val service: FaturamentoService) : FaturamentoRepository {
    override fun obterTiposTransacaoEntradaDescricaoLivre() = service.obterTiposTransacaoEntradaDescricaoLivre()
}
