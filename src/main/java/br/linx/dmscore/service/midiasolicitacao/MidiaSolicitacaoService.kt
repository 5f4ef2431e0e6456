package br.linx.dmscore.service.midiasolicitacao

import br.linx.dmscore.model.midiasolicitacao.GravarMidiaSolicitacaoParametros
import br.linx.dmscore.model.midiasolicitacao.RetornoListaMidiaSolicitacao
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The media (photos, audio, video) attached to a work-order request. */
interface MidiaSolicitacaoService {
    /** The request's media, without their contents. */
    @GET("midiasolicitacao/obterListaMidiaSolicitacao")
    fun obterListaMidiaSolicitacao(
        @Query("codigoEmpresa") codigoEmpresa: Int, @Query("codigoFilial") codigoFilial: Int,
        @Query("contato") contato: Long, @Query("solicitacao") solicitacao: Int
    ): Observable<List<RetornoListaMidiaSolicitacao>>

    /** One medium with its content. */
    @GET("midiasolicitacao/obterMidiaSolicitacao")
    fun obterMidiaSolicitacao(@Query("idFoto") idFoto: Long): Observable<RetornoListaMidiaSolicitacao>

    /** Stores a medium of the request (a new one when its idFoto is 0); gives it back with its id, without its content. */
    @POST("midiasolicitacao/gravarMidiaSolicitacao")
    fun gravarMidiaSolicitacao(@Body parametros: GravarMidiaSolicitacaoParametros): Observable<RetornoListaMidiaSolicitacao>
}
