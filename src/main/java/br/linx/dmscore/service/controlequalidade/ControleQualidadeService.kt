/*
 * Declares the Retrofit endpoints of the quality-control module under the controlequalidade/ path:
 * mostly POSTs whose parameter object is the body, plus the GETs obterChecklistRevisao and
 * obterChecklistCortesia. ControleQualidadeRepositoryImpl implements ControleQualidadeRepository
 * by delegating to this interface, so a method added here becomes a repository method with no
 * further code. Each Observable or Completable errors with HttpException on a non-2xx status, and
 * it repeats the request on each new subscription.
 */
package br.linx.dmscore.service.controlequalidade

import br.linx.dmscore.model.controlequalidade.checklistrevisao.ChecklistIdPergunta
import br.linx.dmscore.model.controlequalidade.gestao.ParametrosObterIndiceRetrabalho
import br.linx.dmscore.model.controlequalidade.gestao.RetornoIndiceRetrabalho
import br.linx.dmscore.model.controlequalidade.gestao.RetornoMotivoRetrabalho
import br.linx.dmscore.model.controlequalidade.historico.ParametrosConsultarHistorico
import br.linx.dmscore.model.controlequalidade.historico.PerguntaConsultarHistorico
import br.linx.dmscore.model.controlequalidade.manutencaochecklist.ParametrosCarregarDadosOSCQ
import br.linx.dmscore.model.controlequalidade.manutencaochecklist.RetornoCarregarDadosOSCQ
import br.linx.dmscore.model.controlequalidade.mecanico.RetornoObterListaMecanico
import br.linx.dmscore.model.controlequalidade.painel.DetalhesOSPainel
import br.linx.dmscore.model.controlequalidade.painel.ListaOSPainel
import br.linx.dmscore.model.controlequalidade.painel.ParametrosListaOSPainel
import br.linx.dmscore.model.controlequalidade.pecasservicos.ListaPecasServicos
import br.linx.dmscore.model.controlequalidade.respostachecklist.ParametrosGravarRespostaChecklist
import br.linx.dmscore.model.controlequalidade.respostachecklist.ParametrosObterRespostaChecklist
import br.linx.dmscore.model.controlequalidade.respostachecklist.RespostaChecklistCQ
import br.linx.dmscore.model.controlequalidade.retrabalho.ParametrosOpcoesMotivoRetrabalho
import br.linx.dmscore.model.controlequalidade.retrabalho.RetornoOpcoesMotivoRetrabalho
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The workshop's quality control: panel, checklists and their answers, history, rework report. */
interface ControleQualidadeService {
    /**
     * Posts the panel filter and receives the list of service orders shown in the panel.
     */
    @POST("controlequalidade/obterListaOSPainel")
    fun obterListaOSPainelCQ(@Body parametros: ParametrosListaOSPainel): Observable<List<ListaOSPainel>>

    /**
     * Shares ParametrosConsultarHistorico with consultarHistoricoCQ below, but answers with one
     * DetalhesOSPainel instead of a list of questions.
     */
    @POST("controlequalidade/obterListaRespostasChecklist")
    fun obterListaRespostasChecklistCQ(@Body parametros: ParametrosConsultarHistorico): Observable<DetalhesOSPainel>

    @POST("controlequalidade/consultarHistorico")
    fun consultarHistoricoCQ(@Body parametros: ParametrosConsultarHistorico): Observable<List<PerguntaConsultarHistorico>>

    /**
     * The Kotlin name differs from the path carregarDadosOS. ParametrosCarregarDadosOSCQ is also
     * the body of obterListaMecanicos and consultarPecasServicos.
     */
    @POST("controlequalidade/carregarDadosOS")
    fun obterDadosManutencaoCheckList(@Body parametros: ParametrosCarregarDadosOSCQ): Observable<RetornoCarregarDadosOSCQ>

    /**
     * contato is nullable and is left out of the query when null. For example, empresa=1,
     * revenda=2 and nroOs=300 give ?empresa=1&revenda=2&nroOs=300.
     */
    @GET("controlequalidade/obterChecklistRevisao")
    fun obterChecklistRevisao(
        @Query("empresa") empresa: Int, @Query("revenda") revenda: Int,
        @Query("contato") contato: Long?, @Query("nroOs") nroOs: Int
    ): Observable<ArrayList<ChecklistIdPergunta>>

    /**
     * Only the service-order number selects this checklist; no company or dealer code is sent.
     */
    @GET("controlequalidade/obterChecklistCortesia")
    fun obterChecklistCortesia(@Query("nroOs") nroOs: Int): Observable<ArrayList<ChecklistIdPergunta>>

    @POST("controlequalidade/obterRespostaChecklist")
    fun obterRespostaChecklistCQ(@Body parametros: ParametrosObterRespostaChecklist): Observable<RespostaChecklistCQ>

    /**
     * As a Completable, it either saves the answers or errors, and nothing is parsed from the
     * reply.
     */
    @POST("controlequalidade/gravarRespostaChecklist")
    fun gravarRespostaChecklistCQ(@Body parametros: ParametrosGravarRespostaChecklist): Completable

    /**
     * Declared as ArrayList, like the checklist, mechanic and parts lists, so the converter must
     * produce that concrete list type.
     */
    @POST("controlequalidade/obterOpcoesMotivoRetrabalho")
    fun obterOpcoesMotivoRetrabalhoCQ(@Body parametros: ParametrosOpcoesMotivoRetrabalho): Observable<ArrayList<RetornoOpcoesMotivoRetrabalho>>

    @POST("controlequalidade/obterListaMecanicos")
    fun obterListaMecanicos(@Body parametros: ParametrosCarregarDadosOSCQ): Observable<ArrayList<RetornoObterListaMecanico>>

    @POST("controlequalidade/consultarPecasServicos")
    fun consultarPecasServicos(@Body parametros: ParametrosCarregarDadosOSCQ): Observable<ArrayList<ListaPecasServicos>>

    /**
     * The rework index and obterMotivoRetrabalhoCQ below share ParametrosObterIndiceRetrabalho but
     * return different reply types.
     */
    @POST("controlequalidade/obterIndiceRetrabalho")
    fun obterIndiceRetrabalhoCQ(@Body parametros: ParametrosObterIndiceRetrabalho): Observable<RetornoIndiceRetrabalho>

    @POST("controlequalidade/obterMotivoRetrabalho")
    fun obterMotivoRetrabalhoCQ(@Body parametros: ParametrosObterIndiceRetrabalho): Observable<RetornoMotivoRetrabalho>
}
