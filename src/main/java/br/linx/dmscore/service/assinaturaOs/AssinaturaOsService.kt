/*
 * Declares the Retrofit POST that sends GravarAssinaturaAtendimentoParametros as the body. As a
 * Completable it ignores any reply body and fails on a non-2xx status.
 */
package br.linx.dmscore.service.assinaturaOs

import br.linx.dmscore.model.assinaturaOs.GravarAssinaturaAtendimentoParametros
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST

interface AssinaturaOsService {
    /** Stores the client's signature of a service order. */
    @POST("assinaturaOs/gravarAssinaturaAtendimento")
    fun gravarAssinaturaAtendimento(@Body parametros: GravarAssinaturaAtendimentoParametros): Completable
}
