package br.linx.dmscore.service.monitorsql

import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Query

interface MonitorsqlService {
    /** Opens a monitor-SQL session for the user; the reply is its id sequence. */
    @POST("monitorsql/monitorSql")
    fun monitorSql(@Query("codigoUsuario") codigoUsuario: Int): Observable<Int>
}
