/*
 * Declares monitorSql, which takes a user code and emits an Int.
 */
package br.linx.dmscore.repository.monitorsql

import io.reactivex.Observable

interface MonitorsqlRepository {
    fun monitorSql(codigoUsuario: Int): Observable<Int>
}
