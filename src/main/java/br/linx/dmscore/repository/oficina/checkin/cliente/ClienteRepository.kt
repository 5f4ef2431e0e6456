/*
 * Declares trocaProprietarioVeiculo, whose Observable of Unit signals only success or failure and
 * carries no data.
 */
package br.linx.dmscore.repository.oficina.checkin.cliente

import br.linx.dmscore.model.oficina.checkin.cliente.TrocarProprietarioVeiculoParametros
import io.reactivex.Observable

interface ClienteRepository {
    fun trocaProprietarioVeiculo(parametros: TrocarProprietarioVeiculoParametros): Observable<Unit>
}
