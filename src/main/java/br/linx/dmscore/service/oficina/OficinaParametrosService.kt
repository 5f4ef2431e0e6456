package br.linx.dmscore.service.oficina

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface OficinaParametrosService {
    /** Whether the workshop issues a vehicle entry invoice for the client's vehicle. */
    @GET("oficina/parametros/imprimeNFEntradaVeiculo")
    fun imprimeNFEntradaVeiculo(
        @Query("codigoEmpresa") empresa: Int,
        @Query("codigoRevenda") revenda: Int,
        @Query("codigoCliente") cliente: Int
    ): Observable<Boolean>
}
