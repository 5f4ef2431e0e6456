/*
 * Forwards codigoEmpresa and codigoRevenda to PpsService.obterParametrosPps in the same order and
 * returns its Observable unchanged.
 */
package br.linx.dmscore.repositoryImp.pps

import br.linx.dmscore.repository.pps.PpsRepository
import br.linx.dmscore.service.pps.PpsService

class PpsRepositoryImpl(private val service: PpsService) : PpsRepository {
    override fun obterParametrosPps(codigoEmpresa: Int, codigoRevenda: Int) =
        service.obterParametrosPps(codigoEmpresa, codigoRevenda)
}
