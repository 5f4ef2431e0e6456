/*
 * Declares imprimeNFEntradaVeiculo, which answers a Boolean for the empresa, revenda and cliente
 * codes.
 */
package br.linx.dmscore.repository.oficina

import io.reactivex.Observable

interface OficinaParametrosRepository {
    fun imprimeNFEntradaVeiculo(empresa: Int, revenda: Int, cliente: Int): Observable<Boolean>
}
