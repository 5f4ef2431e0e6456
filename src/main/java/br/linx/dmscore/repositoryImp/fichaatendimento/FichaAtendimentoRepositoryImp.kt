/*
 * Maps the interface's BuscaClientes onto the service's buscaClientes, whose names differ only in
 * their first letter. The search object is passed unchanged and the service's Observable is
 * returned untouched.
 */
package br.linx.dmscore.repositoryImp.fichaatendimento

import br.linx.dmscore.model.fichaatendimento.BuscaFichaAtendimento
import br.linx.dmscore.repository.fichaatendimento.FichaAtendimentoRepository
import br.linx.dmscore.service.fichaatendimento.FichaAtendimentoService

class FichaAtendimentoRepositoryImp(private val service: FichaAtendimentoService) : FichaAtendimentoRepository {
    override fun BuscaClientes(busca: BuscaFichaAtendimento) = service.buscaClientes(busca)
}
