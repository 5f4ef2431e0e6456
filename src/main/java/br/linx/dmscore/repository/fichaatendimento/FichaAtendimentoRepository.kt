/*
 * Declares a client search that takes a BuscaFichaAtendimento. FichaAtendimentoRepositoryImp
 * forwards BuscaClientes to the service's buscaClientes unchanged.
 */
package br.linx.dmscore.repository.fichaatendimento

import br.linx.dmscore.model.fichaatendimento.BuscaFichaAtendimento
import br.linx.dmscore.model.fichaatendimento.response.ResponseBuscaAtendimento
import io.reactivex.Observable

interface FichaAtendimentoRepository {
    fun BuscaClientes(busca: BuscaFichaAtendimento): Observable<ResponseBuscaAtendimento>
}
