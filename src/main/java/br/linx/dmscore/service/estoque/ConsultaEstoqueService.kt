/*
 * Declares the Retrofit calls for stock vehicle photos: a multipart upload, a POST choosing the
 * cover, and a DELETE by photo id. Each request is sent on subscription.
 */
package br.linx.dmscore.service.estoque

import br.linx.dmscore.model.consultaEstoque.TornarFotoCapaParametros
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ConsultaEstoqueService {
    /** Saves a photo of a vehicle (by chassis) or of a model; gives the new photo's id. */
    @Multipart
    @POST("ConsultaEstoque/ManterFotoVeiculo")
    fun manterFotoVeiculo(
        @Part("CodigoEmpresa") codigoEmpresa: RequestBody,
        @Part("Chassi") chassi: RequestBody,
        @Part("Modelo") modelo: RequestBody,
        @Part("Capa") capa: RequestBody,
        @Part arquivo: MultipartBody.Part
    ): Observable<Long>

    /**
     * Sends TornarFotoCapaParametros as the body; the Unit result signals only success.
     */
    @POST("ConsultaEstoque/TornarFotoCapa")
    fun tornarFotoCapa(@Body parametros: TornarFotoCapaParametros): Observable<Unit>

    /**
     * The DELETE has no body here, so the id travels in the query; for example, idFoto=42 gives
     * ConsultaEstoque/DeletarFotoVeiculo?idFoto=42.
     */
    @DELETE("ConsultaEstoque/DeletarFotoVeiculo")
    fun deletarFotoVeiculo(@Query("idFoto") idFoto: Long): Observable<Unit>
}
