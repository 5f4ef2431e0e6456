/*
 * Forwards monitorSql with the user code to MonitorsqlService and returns that Observable of Int
 * unchanged.
 */
package br.linx.dmscore.repositoryImp.monitorsql

import br.linx.dmscore.repository.monitorsql.MonitorsqlRepository
import br.linx.dmscore.service.monitorsql.MonitorsqlService

class MonitorsqlRepositoryImpl(private val service: MonitorsqlService) : MonitorsqlRepository {
    override fun monitorSql(codigoUsuario: Int) = service.monitorSql(codigoUsuario)
}
