/*
 * Declares the Retrofit POST fichaAtendimento/buscarClientes, which sends BuscaFichaAtendimento as
 * the body and parses the reply into ResponseBuscaAtendimento. A non-2xx status errors the
 * Observable.
 */
package br.linx.dmscore.service.fichaatendimento

import br.linx.dmscore.model.fichaatendimento.BuscaFichaAtendimento
import br.linx.dmscore.model.fichaatendimento.response.ResponseBuscaAtendimento
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface FichaAtendimentoService {
    @POST("fichaAtendimento/buscarClientes")
    fun buscaClientes(@Body busca: BuscaFichaAtendimento): Observable<ResponseBuscaAtendimento>
}
