package br.linx.dmscore.service.faturamento

import br.linx.dmscore.model.faturamento.TipoTransacao
import io.reactivex.Observable
import retrofit2.http.GET

interface FaturamentoService {
    /** The transaction types a typed (free-description) vehicle entry invoice may take. */
    @GET("faturamento/obterTiposTransacaoEntradaDescricaoLivre")
    fun obterTiposTransacaoEntradaDescricaoLivre(): Observable<List<TipoTransacao>>
}
