/*
 * Declares the Retrofit calls for the repairs of a used-car appraisal: a GET listing them, a
 * multipart POST saving one with its photo, and a DELETE removing one by sequence. Each request
 * runs on subscription, and a non-2xx status surfaces as an HttpException error.
 */
package br.linx.dmscore.service.avaliacaoSeminovos

import br.linx.dmscore.model.avaliacaoSeminovos.ReparoVeiculo
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** The repairs of a used-car appraisal. */
interface AvaliacaoSeminovosService {
    /**
     * The method name is singular but the path is carregarReparos. The filial code goes as a
     * string and the appraisal code as an Int.
     */
    @GET("avaliacaoSeminovo/carregarReparos")
    fun carregarReparo(
        @Query("codigoFilial") codigoFilial: String,
        @Query("codigoAvaliacao") codigoAvaliacao: Int
    ): Observable<List<ReparoVeiculo>>

    /** Includes (sequence 0) or alters a repair, with its photo; gives the repair saved. */
    @Multipart
    @POST("avaliacaoSeminovo/manterReparo")
    fun manterReparo(
        @Part("CodigoFilial") codigoFilial: RequestBody,
        @Part("CodigoAvaliacaoSeminovo") codigoAvaliacaoSeminovo: RequestBody,
        @Part("SequenciaReparo") sequenciaReparo: RequestBody,
        @Part("CodigoParteVeiculo") codigoParteVeiculo: RequestBody,
        @Part("Observacao") observacao: RequestBody,
        @Part("Valor") valor: RequestBody,
        @Part arquivo: MultipartBody.Part
    ): Observable<ReparoVeiculo>

    @DELETE("avaliacaoSeminovo/excluirReparo")
    fun deletarReparo(
        @Query("codigoFilial") codigoFilial: String,
        @Query("codigoAvaliacao") codigoAvaliacao: Int,
        @Query("sequencia") sequencia: Int
    ): Observable<ResponseBody>
}
