/*
 * Declares the paged stock vehicle search: a WrapRequest of Filtro goes in, and an Observable of
 * WrapPagination of Estoque comes out.
 */
package br.linx.dmscore.repository.estoque

import br.linx.dmscore.api.WrapPagination
import br.linx.dmscore.api.WrapRequest
import br.linx.dmscore.api.model.consultaEstoque.Estoque
import br.linx.dmscore.api.model.consultaEstoque.Filtro
import io.reactivex.Observable

interface BuscaVeiculosRepository {
    fun buscarVeiculos(request: WrapRequest<Filtro>): Observable<WrapPagination<Estoque>>
}
