/*
 * Forwards the three codes to OficinaParametrosService in the same order (empresa, revenda,
 * cliente); the Boolean Observable comes back unchanged.
 */
package br.linx.dmscore.repositoryImp.oficina

import br.linx.dmscore.repository.oficina.OficinaParametrosRepository
import br.linx.dmscore.service.oficina.OficinaParametrosService

class OficinaParametrosRepositoryImpl(private val service: OficinaParametrosService) : OficinaParametrosRepository {
    override fun imprimeNFEntradaVeiculo(empresa: Int, revenda: Int, cliente: Int) =
        service.imprimeNFEntradaVeiculo(empresa, revenda, cliente)
}
