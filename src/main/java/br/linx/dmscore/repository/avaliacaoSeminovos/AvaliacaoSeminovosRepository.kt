/*
 * Loads, saves and deletes the repairs of a used-car appraisal at a branch. manterReparo uploads
 * each field as a text part with the photo as the file part and emits the saved repair, while
 * deletion returns the raw body.
 */
package br.linx.dmscore.repository.avaliacaoSeminovos

import br.linx.dmscore.model.avaliacaoSeminovos.ReparoVeiculo
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

interface AvaliacaoSeminovosRepository {
    fun carregarReparo(codigoFilial: String, codigoAvaliacao: Int): Observable<List<ReparoVeiculo>>

    fun manterReparo(
        codigoFilial: RequestBody, codigoAvaliacaoSeminovo: RequestBody, sequenciaReparo: RequestBody,
        codigoParteVeiculo: RequestBody, observacao: RequestBody, valor: RequestBody, arquivo: MultipartBody.Part
    ): Observable<ReparoVeiculo>

    fun deletarReparo(codigoFilial: String, codigoAvaliacao: Int, sequencia: Int): Observable<ResponseBody>
}
