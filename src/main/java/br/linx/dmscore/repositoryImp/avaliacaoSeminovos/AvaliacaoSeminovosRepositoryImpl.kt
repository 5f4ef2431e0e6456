/*
 * Forwards the appraisal repair calls (load, save with photo, delete) to
 * AvaliacaoSeminovosService, each with its arguments in the same order and its result unchanged.
 */
package br.linx.dmscore.repositoryImp.avaliacaoSeminovos

import br.linx.dmscore.repository.avaliacaoSeminovos.AvaliacaoSeminovosRepository
import br.linx.dmscore.service.avaliacaoSeminovos.AvaliacaoSeminovosService
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AvaliacaoSeminovosRepositoryImpl(private val service: AvaliacaoSeminovosService) : AvaliacaoSeminovosRepository {
    override fun carregarReparo(codigoFilial: String, codigoAvaliacao: Int) =
        service.carregarReparo(codigoFilial, codigoAvaliacao)

    /**
     * Callers build every RequestBody themselves, such as the sequence and value as text. Each one
     * becomes a form part named in the service.
     */
    override fun manterReparo(
        codigoFilial: RequestBody, codigoAvaliacaoSeminovo: RequestBody, sequenciaReparo: RequestBody,
        codigoParteVeiculo: RequestBody, observacao: RequestBody, valor: RequestBody, arquivo: MultipartBody.Part
    ) = service.manterReparo(codigoFilial, codigoAvaliacaoSeminovo, sequenciaReparo, codigoParteVeiculo, observacao, valor, arquivo)

    /**
     * The delete's raw ResponseBody comes back unparsed, exactly as the service returns it.
     */
    override fun deletarReparo(codigoFilial: String, codigoAvaliacao: Int, sequencia: Int) =
        service.deletarReparo(codigoFilial, codigoAvaliacao, sequencia)
}
