/*
 * Declares the DMS check-in calls as RxJava streams. Most return an Observable that emits the
 * decoded reply; verificaSolicitacaoVw returns a Completable that only signals success or failure,
 * and a few hand back raw Retrofit types. The calls are independent except around checkout, where
 * salvarCheckout emits the number that the PDF, signature and service order link calls then need.
 */
package br.linx.dmscore.repository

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

/** The check-in services of the DMS (see CheckinService). */
interface CheckinRepository {
    fun carregarAgendas(parametros: CarregarAgendasParametros): Observable<CarregarAgendasResposta>
    fun carregarCheckinPassantes(parametros: CarregarCheckinPassantesParametros): Observable<CarregarCheckinPassantesResposta>
    fun buscarOsCheckin(codigoEmpresa: Int, codigoRevenda: Int, codigoCheckin: Int): Observable<List<Int>>
    fun carregarListaCategoriaOS(parametros: ListaCategoriaOSParametros): Observable<ListaCategoriaOSResposta>
    /**
     * Company and branch go as strings here, unlike the Int codes of most other calls; the client
     * may be null.
     */
    fun obterAlertaCheckin(codigoEmpresa: String, codigoRevenda: String, codigoCliente: Int?, codigoCheckin: Int): Observable<AlertaCheckin>
    /**
     * Emits the whole Retrofit Response with no body, so the caller reads the status and headers
     * itself. When the server asks for a confirmation or the vehicle's value, the same parameters
     * are sent again with the answer filled in.
     */
    fun geraNotaEntradaVeiculo(parametros: GeraNotaEntradaVeiculoParametros): Observable<Response<Void>>
    fun deletarEvidenciaCheckin(codigoEmpresa: Int, codigoRevenda: Int, codigoCheckin: Int, sequenciaEvidencia: Int): Observable<Unit>
    /**
     * Multipart upload: every field is a separate text part and arquivo is the file part; emits an
     * Int.
     */
    fun manterEvidencia(codigoEmpresa: RequestBody, codigoRevenda: RequestBody, codigoCheckin: RequestBody, numeroItem: RequestBody, tipoChecklist: RequestBody, numeroPergunta: RequestBody, observacao: RequestBody, codigoFilial: RequestBody, numeroSequencia: RequestBody, tipoEvidencia: RequestBody, arquivo: MultipartBody.Part): Observable<Int>
    /**
     * The reply holds only IdFoto, which is then used to load the photo itself.
     */
    fun obterEvidenciaCheckin(codigoEmpresa: Int, codigoRevenda: Int, codigoCheckin: Int, idEvidencia: Int): Observable<ObterEvidenciaResposta>
    fun buscarClienteCheckin(parametros: BuscarClienteCheckinParametros): Observable<BuscarClienteCheckinResposta>
    fun buscarCepClienteCheckin(parametros: BuscarCepClienteCheckinParametros): Observable<BuscarCepClienteCheckinResposta>
    fun manterDadosCliente(chamada: ManterDadosClienteChamada): Observable<ManterDadosClienteResposta>
    /**
     * No reply body: completion means the requests passed the brand's rules, and an error means
     * they were refused or the call failed.
     */
    fun verificaSolicitacaoVw(codigoEmpresa: String, codigoRevenda: String, codigoAgenda: String, parametros: VerificaSolicitacaoVwParametros): Completable
    fun vincularOSCheckin(parametros: VincularOSCheckinParametros): Observable<Boolean>
    fun buscarDadosCheckout(codigoEmpresa: Int, codigoRevenda: Int, codigoCheckin: Int): Observable<BuscarDadosCheckoutResposta>
    /**
     * Takes only the company; each category's Categoria and Item numbers are the ones the answers
     * in SalvarCheckoutParametros carry back.
     */
    fun buscarChecklistCheckout(codigoEmpresa: Int): Observable<List<BuscarChecklistCheckoutResposta>>
    /**
     * Emits the new checkout number, which becomes the NroCheckout of the three calls below.
     */
    fun salvarCheckout(parametros: SalvarCheckoutParametros): Observable<Int>
    /**
     * Emits the raw PDF body, which the caller must read and close.
     */
    fun geraPDFCheckout(parametros: GeraPDFCheckoutParametros): Observable<ResponseBody>
    fun salvarAssinaturaCheckout(parametros: SalvarAssinaturaCheckoutParametros): Observable<Unit>
    fun vincularOSCheckout(parametros: VincularOSCheckoutParametros): Observable<Unit>
}
