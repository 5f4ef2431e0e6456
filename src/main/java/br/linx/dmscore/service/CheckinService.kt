/*
 * Declares the Retrofit endpoints of check-in and checkout. The paths are relative, so they
 * resolve against the client's base URL; @Body objects are written by the configured converter,
 * and @Query values go into the query string, with null ones left out. CheckinRepositoryImpl
 * forwards to these methods one by one. Each call sends its request only when subscribed, and
 * sends it again on each new subscription. With an Observable of a body type or a Completable, a
 * non-2xx status arrives as an HttpException error; geraNotaEntradaVeiculo, typed with Response,
 * instead receives every status as an item.
 */
package br.linx.dmscore.service

import br.linx.dmscore.api.model.checkin.AlertaCheckin
import br.linx.dmscore.model.agenda.CarregarAgendasParametros
import br.linx.dmscore.model.agenda.CarregarAgendasResposta
import br.linx.dmscore.model.checkin.ObterEvidenciaResposta
import br.linx.dmscore.model.checkin.buscarCep.BuscarCepClienteCheckinParametros
import br.linx.dmscore.model.checkin.buscarCep.BuscarCepClienteCheckinResposta
import br.linx.dmscore.model.checkin.buscarClienteCheckin.BuscarClienteCheckinParametros
import br.linx.dmscore.model.checkin.buscarClienteCheckin.BuscarClienteCheckinResposta
import br.linx.dmscore.model.checkin.checkout.BuscarChecklistCheckoutResposta
import br.linx.dmscore.model.checkin.checkout.BuscarDadosCheckoutResposta
import br.linx.dmscore.model.checkin.checkout.GeraPDFCheckoutParametros
import br.linx.dmscore.model.checkin.checkout.SalvarAssinaturaCheckoutParametros
import br.linx.dmscore.model.checkin.checkout.SalvarCheckoutParametros
import br.linx.dmscore.model.checkin.checkout.VincularOSCheckinParametros
import br.linx.dmscore.model.checkin.checkout.VincularOSCheckoutParametros
import br.linx.dmscore.model.cliente.ManterDadosClienteChamada
import br.linx.dmscore.model.cliente.ManterDadosClienteResposta
import br.linx.dmscore.model.manutencaosolicitacao.VerificaSolicitacaoVwParametros
import br.linx.dmscore.model.oficina.ListaCategoriaOSResposta
import br.linx.dmscore.model.oficina.checkin.CarregarCheckinPassantesParametros
import br.linx.dmscore.model.oficina.checkin.CarregarCheckinPassantesResposta
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros
import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSParametros
import io.reactivex.Completable
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** The DMS check-in services: reception board, walk-ins, client, evidences, checkout. */
interface CheckinService {
    /**
     * POSTs CarregarAgendasParametros as the body and parses the reply into
     * CarregarAgendasResposta.
     */
    @POST("agenda/carregarAgendas")
    fun carregarAgendas(@Body parametros: CarregarAgendasParametros): Observable<CarregarAgendasResposta>

    /**
     * Walk-in check-ins: the parameters object is the body, and the reply is a
     * CarregarCheckinPassantesResposta.
     */
    @POST("checkin/carregarCheckinPassantes")
    fun carregarCheckinPassantes(@Body parametros: CarregarCheckinPassantesParametros): Observable<CarregarCheckinPassantesResposta>

    /** The numbers of the service orders linked to a check-in. */
    @GET("checkin/buscarOsCheckin")
    fun buscarOsCheckin(
        @Query("codigoEmpresa") codigoEmpresa: Int,
        @Query("codigoRevenda") codigoRevenda: Int,
        @Query("codigoCheckin") codigoCheckin: Int
    ): Observable<List<Int>>

    /**
     * POSTs ListaCategoriaOSParametros as the body and is answered by a ListaCategoriaOSResposta
     * from the oficina model package.
     */
    @POST("checkin/carregarListaCategoriaOS")
    fun carregarListaCategoriaOS(@Body parametros: ListaCategoriaOSParametros): Observable<ListaCategoriaOSResposta>

    /**
     * Unlike the other GETs here, the company and dealer codes go as strings. With codigoCliente
     * null the query holds only three keys, for example
     * ?codigoEmpresa=1&codigoRevenda=2&codigoCheckin=7.
     */
    @GET("checkin/obterAlertaCheckin")
    fun obterAlertaCheckin(
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoRevenda") codigoRevenda: String,
        @Query("codigoCliente") codigoCliente: Int?,
        @Query("codigoCheckin") codigoCheckin: Int
    ): Observable<AlertaCheckin>

    /** Answers 200 when done; 409 asks for a confirmation, 412 for the vehicle's value. */
    @POST("checkin/geraNotaEntradaVeiculo")
    fun geraNotaEntradaVeiculo(@Body parametros: GeraNotaEntradaVeiculoParametros): Observable<Response<Void>>

    @POST("checkin/deletarEvidenciaCheckin")
    fun deletarEvidenciaCheckin(
        @Query("codigoEmpresa") codigoEmpresa: Int,
        @Query("codigoRevenda") codigoRevenda: Int,
        @Query("codigoCheckin") codigoCheckin: Int,
        @Query("sequenciaEvidencia") sequenciaEvidencia: Int
    ): Observable<Unit>

    /** Uploads a check-in evidence (photo) as a multipart form; the reply is the evidence's id. */
    @Multipart
    @POST("checkin/manterEvidencia")
    fun manterEvidencia(
        @Part("CodigoEmpresa") codigoEmpresa: RequestBody,
        @Part("CodigoRevenda") codigoRevenda: RequestBody,
        @Part("CodigoCheckin") codigoCheckin: RequestBody,
        @Part("NumeroItem") numeroItem: RequestBody,
        @Part("TipoChecklist") tipoChecklist: RequestBody,
        @Part("NumeroPergunta") numeroPergunta: RequestBody,
        @Part("Observacao") observacao: RequestBody,
        @Part("CodigoFilial") codigoFilial: RequestBody,
        @Part("NumeroSequencia") numeroSequencia: RequestBody,
        @Part("TipoEvidencia") tipoEvidencia: RequestBody,
        @Part arquivo: MultipartBody.Part
    ): Observable<Int>

    /**
     * Reads one evidence by idEvidencia, keyed by the same company, dealer and check-in codes as
     * the deletion above.
     */
    @GET("checkin/obterEvidenciaCheckin")
    fun obterEvidenciaCheckin(
        @Query("codigoEmpresa") codigoEmpresa: Int,
        @Query("codigoRevenda") codigoRevenda: Int,
        @Query("codigoCheckin") codigoCheckin: Int,
        @Query("idEvidencia") idEvidencia: Int
    ): Observable<ObterEvidenciaResposta>

    /**
     * POSTs BuscarClienteCheckinParametros as the body and parses a BuscarClienteCheckinResposta.
     */
    @POST("checkin/buscarClienteCheckin")
    fun buscarClienteCheckin(@Body parametros: BuscarClienteCheckinParametros): Observable<BuscarClienteCheckinResposta>

    /**
     * POSTs BuscarCepClienteCheckinParametros as the body and parses a
     * BuscarCepClienteCheckinResposta.
     */
    @POST("checkin/buscarCepClienteCheckin")
    fun buscarCepClienteCheckin(@Body parametros: BuscarCepClienteCheckinParametros): Observable<BuscarCepClienteCheckinResposta>

    /**
     * Lives under the cliente/ path rather than checkin/, although CheckinRepositoryImpl exposes
     * it with the other check-in calls.
     */
    @POST("cliente/manterDadosCliente")
    fun manterDadosCliente(@Body chamada: ManterDadosClienteChamada): Observable<ManterDadosClienteResposta>

    /** Completes when the requests pass the brand's rules; 412 gives the reasons as text. */
    @POST("checkin/verificaSolicitacaoVw")
    fun verificaSolicitacaoVw(
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoRevenda") codigoRevenda: String,
        @Query("codigoAgenda") codigoAgenda: String,
        @Body parametros: VerificaSolicitacaoVwParametros
    ): Completable

    /**
     * The reply body is read as a single Boolean; the parameter type comes from the checkout model
     * package.
     */
    @POST("checkin/vincularOSCheckin")
    fun vincularOSCheckin(@Body parametros: VincularOSCheckinParametros): Observable<Boolean>

    /**
     * The first of the checkout/ endpoints. The same three Int codes as buscarOsCheckin select the
     * check-in.
     */
    @GET("checkout/buscarDadosCheckout")
    fun buscarDadosCheckout(
        @Query("codigoEmpresa") codigoEmpresa: Int,
        @Query("codigoRevenda") codigoRevenda: Int,
        @Query("codigoCheckin") codigoCheckin: Int
    ): Observable<BuscarDadosCheckoutResposta>

    /**
     * Keyed by company only, and the reply is parsed as a list of checklist entries rather than a
     * single object.
     */
    @GET("checkout/buscarChecklistCheckout")
    fun buscarChecklistCheckout(@Query("codigoEmpresa") codigoEmpresa: Int): Observable<List<BuscarChecklistCheckoutResposta>>

    /** The reply is the checkout's number. */
    @POST("checkout/salvarCheckout")
    fun salvarCheckout(@Body parametros: SalvarCheckoutParametros): Observable<Int>

    /** The reply is the PDF itself. */
    @POST("checkout/geraPDFCheckout")
    fun geraPDFCheckout(@Body parametros: GeraPDFCheckoutParametros): Observable<ResponseBody>

    /**
     * Saves the checkout signature. The Unit item marks success, while any non-2xx status raises
     * an error instead.
     */
    @POST("checkout/salvarAssinaturaCheckout")
    fun salvarAssinaturaCheckout(@Body parametros: SalvarAssinaturaCheckoutParametros): Observable<Unit>

    /**
     * Like vincularOSCheckin it takes a body, but it answers Unit rather than Boolean.
     */
    @POST("checkout/vincularOSCheckout")
    fun vincularOSCheckout(@Body parametros: VincularOSCheckoutParametros): Observable<Unit>
}
