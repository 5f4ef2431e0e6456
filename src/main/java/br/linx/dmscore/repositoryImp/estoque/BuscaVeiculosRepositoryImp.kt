/*
 * Hands the wrapped filter to BuscaVeiculoService and returns its Observable as is, so paging and
 * errors come straight from that call.
 */
package br.linx.dmscore.repositoryImp.estoque

import br.linx.dmscore.api.WrapRequest
import br.linx.dmscore.api.model.consultaEstoque.Filtro
import br.linx.dmscore.repository.estoque.BuscaVeiculosRepository
import br.linx.dmscore.service.estoque.BuscaVeiculoService

class BuscaVeiculosRepositoryImp(private val service: BuscaVeiculoService) : BuscaVeiculosRepository {
    override fun buscarVeiculos(request: WrapRequest<Filtro>) = service.buscarVeiculos(request)
}
