/*
 * Declares the Retrofit POST of the paged stock search. The WrapRequest of Filtro is the body, and
 * the reply is parsed into a WrapPagination of Estoque.
 */
package br.linx.dmscore.service.estoque

import br.linx.dmscore.api.WrapPagination
import br.linx.dmscore.api.WrapRequest
import br.linx.dmscore.api.model.consultaEstoque.Estoque
import br.linx.dmscore.api.model.consultaEstoque.Filtro
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface BuscaVeiculoService {
    @POST("ConsultaEstoque/BuscarVeiculos")
    fun buscarVeiculos(@Body request: WrapRequest<Filtro>): Observable<WrapPagination<Estoque>>
}
