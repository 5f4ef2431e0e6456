/*
 * Retrofit GET that sends the company and revenda codes as query values and emits one
 * ParametrosPps.
 */
package br.linx.dmscore.service.pps

import br.linx.dmscore.model.pps.ParametrosPps
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface PpsService {
    @GET("pps/obterParametrosPps")
    fun obterParametrosPps(
        @Query("codigoEmpresa") codigoEmpresa: Int,
        @Query("codigoRevenda") codigoRevenda: Int
    ): Observable<ParametrosPps>
}
