/*
 * Declares the fetch of ParametrosPps for one codigoEmpresa and codigoRevenda pair.
 */
package br.linx.dmscore.repository.pps

import br.linx.dmscore.model.pps.ParametrosPps
import io.reactivex.Observable

interface PpsRepository {
    fun obterParametrosPps(codigoEmpresa: Int, codigoRevenda: Int): Observable<ParametrosPps>
}
