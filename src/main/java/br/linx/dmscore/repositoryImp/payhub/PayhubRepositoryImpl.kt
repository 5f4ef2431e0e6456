/*
 * Gets a Payhub token by wrapping the identification data and the three optional strings in
 * InicializaBalcaoParametros, calling inicializaBalcao, and keeping only the Token of the reply.
 */
package br.linx.dmscore.repositoryImp.payhub

import br.linx.dmscore.model.payhub.inicializabalcao.DadosIdentificacaoAtendimento
import br.linx.dmscore.model.payhub.inicializabalcao.InicializaBalcaoParametros
import br.linx.dmscore.repository.payhub.PayhubRepository
import br.linx.dmscore.service.payhub.PayhubService
import br.linx.dmscore.util.DMSErrorHandler
import io.reactivex.Observable

/**
 * map runs before onErrorResumeNext, so a failure in the call or in reading Token is replaced by
 * the Throwable that DMSErrorHandler.CheckErrorResponse builds from it.
 */
class PayhubRepositoryImpl(private val service: PayhubService) : PayhubRepository {
    /** A refused request fails with the server's text. */
    override fun buscarTokenPayhub(dados: DadosIdentificacaoAtendimento, usuario: String?, senha: String?,
                                   tipoServico: String?): Observable<String> =
        service.inicializaBalcao(InicializaBalcaoParametros(dados, usuario, senha, tipoServico)).map { it.Token }
            .onErrorResumeNext { e: Throwable -> Observable.error(DMSErrorHandler.CheckErrorResponse(e)) }
}
