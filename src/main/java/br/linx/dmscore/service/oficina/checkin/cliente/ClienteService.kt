/*
 * Retrofit endpoint that posts the owner-change parameters as the request body; the Unit reply
 * carries no data, only success or failure.
 */
package br.linx.dmscore.service.oficina.checkin.cliente

import br.linx.dmscore.model.oficina.checkin.cliente.TrocarProprietarioVeiculoParametros
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ClienteService {
    /** Moves a check-in's vehicle to another client. */
    @POST("oficina/checkin/cliente/trocaProprietarioVeiculo")
    fun trocaProprietarioVeiculo(@Body parametros: TrocarProprietarioVeiculoParametros): Observable<Unit>
}
