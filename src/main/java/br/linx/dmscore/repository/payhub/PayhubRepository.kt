package br.linx.dmscore.repository.payhub

import br.linx.dmscore.model.payhub.inicializabalcao.DadosIdentificacaoAtendimento
import io.reactivex.Observable

interface PayhubRepository {
    /** The token of a new Payhub counter session for the payer of the order. */
    fun buscarTokenPayhub(dados: DadosIdentificacaoAtendimento, usuario: String?, senha: String?,
                          tipoServico: String?): Observable<String>
}
