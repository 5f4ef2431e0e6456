/*
 * Declares the fetch of free-description entry transaction types, which FaturamentoRepositoryImpl
 * forwards unchanged.
 */
package br.linx.dmscore.repository.faturamento

import br.linx.dmscore.model.faturamento.TipoTransacao
import io.reactivex.Observable

interface FaturamentoRepository {
    fun obterTiposTransacaoEntradaDescricaoLivre(): Observable<List<TipoTransacao>>
}
