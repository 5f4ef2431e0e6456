/*
 * Retrofit endpoint that posts InicializaBalcaoParametros as the body of a payhub/inicializaBalcao
 * request and emits the reply as InicializaBalcaoResposta.
 */
package br.linx.dmscore.service.payhub

import br.linx.dmscore.model.payhub.inicializabalcao.InicializaBalcaoParametros
import br.linx.dmscore.model.payhub.inicializabalcao.InicializaBalcaoResposta
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface PayhubService {
    @POST("payhub/inicializaBalcao")
    fun inicializaBalcao(@Body parametros: InicializaBalcaoParametros): Observable<InicializaBalcaoResposta>
}
