/*
 * Implements CheckinRepository by forwarding each call to the CheckinService method of the same
 * name, with the arguments in the same order. Nothing is transformed: the return types are
 * inferred from the service, so the caller gets the Retrofit Observable, Completable or Response
 * exactly as the service declares it, errors included. Because the expression bodies take the
 * service's types, changing a service signature changes the override too, and the override must
 * still match CheckinRepository to compile.
 */
package br.linx.dmscore.repositoryImp

import br.linx.dmscore.model.agenda.CarregarAgendasParametros
import br.linx.dmscore.model.checkin.buscarCep.BuscarCepClienteCheckinParametros
import br.linx.dmscore.model.checkin.buscarClienteCheckin.BuscarClienteCheckinParametros
import br.linx.dmscore.model.checkin.checkout.GeraPDFCheckoutParametros
import br.linx.dmscore.model.checkin.checkout.SalvarAssinaturaCheckoutParametros
import br.linx.dmscore.model.checkin.checkout.SalvarCheckoutParametros
import br.linx.dmscore.model.checkin.checkout.VincularOSCheckinParametros
import br.linx.dmscore.model.checkin.checkout.VincularOSCheckoutParametros
import br.linx.dmscore.model.cliente.ManterDadosClienteChamada
import br.linx.dmscore.model.manutencaosolicitacao.VerificaSolicitacaoVwParametros
import br.linx.dmscore.model.oficina.checkin.CarregarCheckinPassantesParametros
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros
import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSParametros
import br.linx.dmscore.repository.CheckinRepository
import br.linx.dmscore.service.CheckinService
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The service is the only state. The class adds no caching, threading or error handling of its
 * own.
 */
class CheckinRepositoryImpl(private val service: CheckinService) : CheckinRepository {
    override fun carregarAgendas(parametros: CarregarAgendasParametros) = service.carregarAgendas(parametros)
    override fun carregarCheckinPassantes(parametros: CarregarCheckinPassantesParametros) = service.carregarCheckinPassantes(parametros)
    override fun buscarOsCheckin(codigoEmpresa: Int, codigoRevenda: Int, codigoCheckin: Int) = service.buscarOsCheckin(codigoEmpresa, codigoRevenda, codigoCheckin)
    override fun carregarListaCategoriaOS(parametros: ListaCategoriaOSParametros) = service.carregarListaCategoriaOS(parametros)
    /**
     * Company and dealer codes are passed here as strings. A null codigoCliente is simply left out
     * of the service's query.
     */
    override fun obterAlertaCheckin(codigoEmpresa: String, codigoRevenda: String, codigoCliente: Int?, codigoCheckin: Int) = service.obterAlertaCheckin(codigoEmpresa, codigoRevenda, codigoCliente, codigoCheckin)
    /**
     * The Response wraps every status, so 409 and 412 come back as items that the caller must read
     * by code rather than as errors.
     */
    override fun geraNotaEntradaVeiculo(parametros: GeraNotaEntradaVeiculoParametros) = service.geraNotaEntradaVeiculo(parametros)
    override fun deletarEvidenciaCheckin(codigoEmpresa: Int, codigoRevenda: Int, codigoCheckin: Int, sequenciaEvidencia: Int) = service.deletarEvidenciaCheckin(codigoEmpresa, codigoRevenda, codigoCheckin, sequenciaEvidencia)
    /**
     * Eleven parts are passed in the service's order. Each RequestBody becomes a named form field,
     * and arquivo carries its own part headers.
     */
    override fun manterEvidencia(codigoEmpresa: RequestBody, codigoRevenda: RequestBody, codigoCheckin: RequestBody, numeroItem: RequestBody, tipoChecklist: RequestBody, numeroPergunta: RequestBody, observacao: RequestBody, codigoFilial: RequestBody, numeroSequencia: RequestBody, tipoEvidencia: RequestBody, arquivo: MultipartBody.Part) = service.manterEvidencia(codigoEmpresa, codigoRevenda, codigoCheckin, numeroItem, tipoChecklist, numeroPergunta, observacao, codigoFilial, numeroSequencia, tipoEvidencia, arquivo)
    override fun obterEvidenciaCheckin(codigoEmpresa: Int, codigoRevenda: Int, codigoCheckin: Int, idEvidencia: Int) = service.obterEvidenciaCheckin(codigoEmpresa, codigoRevenda, codigoCheckin, idEvidencia)
    override fun buscarClienteCheckin(parametros: BuscarClienteCheckinParametros) = service.buscarClienteCheckin(parametros)
    override fun buscarCepClienteCheckin(parametros: BuscarCepClienteCheckinParametros) = service.buscarCepClienteCheckin(parametros)
    override fun manterDadosCliente(chamada: ManterDadosClienteChamada) = service.manterDadosCliente(chamada)
    /**
     * This returns a Completable, so a 412 reaches the subscriber as an HttpException error whose
     * body holds the reasons as text.
     */
    override fun verificaSolicitacaoVw(codigoEmpresa: String, codigoRevenda: String, codigoAgenda: String, parametros: VerificaSolicitacaoVwParametros) = service.verificaSolicitacaoVw(codigoEmpresa, codigoRevenda, codigoAgenda, parametros)
    override fun vincularOSCheckin(parametros: VincularOSCheckinParametros) = service.vincularOSCheckin(parametros)
    override fun buscarDadosCheckout(codigoEmpresa: Int, codigoRevenda: Int, codigoCheckin: Int) = service.buscarDadosCheckout(codigoEmpresa, codigoRevenda, codigoCheckin)
    override fun buscarChecklistCheckout(codigoEmpresa: Int) = service.buscarChecklistCheckout(codigoEmpresa)
    /**
     * Each subscription sends the POST again, so the result should be subscribed to once per save.
     */
    override fun salvarCheckout(parametros: SalvarCheckoutParametros) = service.salvarCheckout(parametros)
    /**
     * The PDF arrives as a raw ResponseBody held in memory, and the caller reads its bytes.
     */
    override fun geraPDFCheckout(parametros: GeraPDFCheckoutParametros) = service.geraPDFCheckout(parametros)
    override fun salvarAssinaturaCheckout(parametros: SalvarAssinaturaCheckoutParametros) = service.salvarAssinaturaCheckout(parametros)
    override fun vincularOSCheckout(parametros: VincularOSCheckoutParametros) = service.vincularOSCheckout(parametros)
}
