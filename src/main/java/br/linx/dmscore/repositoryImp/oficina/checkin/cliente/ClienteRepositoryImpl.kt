/*
 * Passes the owner-change parameters straight to ClienteService.trocaProprietarioVeiculo. The
 * service's Observable reaches the caller untouched, with its emissions and errors.
 */
package br.linx.dmscore.repositoryImp.oficina.checkin.cliente

import br.linx.dmscore.model.oficina.checkin.cliente.TrocarProprietarioVeiculoParametros
import br.linx.dmscore.repository.oficina.checkin.cliente.ClienteRepository
import br.linx.dmscore.service.oficina.checkin.cliente.ClienteService

class ClienteRepositoryImpl(private val service: ClienteService) : ClienteRepository {
    override fun trocaProprietarioVeiculo(parametros: TrocarProprietarioVeiculoParametros) =
        service.trocaProprietarioVeiculo(parametros)
}
