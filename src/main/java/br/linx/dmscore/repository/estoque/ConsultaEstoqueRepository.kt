/*
 * Declares the vehicle-photo calls: upload, making a photo the cover, and deletion by id.
 * ConsultaEstoqueRepositoryImpl passes each one unchanged to ConsultaEstoqueService.
 */
package br.linx.dmscore.repository.estoque

import br.linx.dmscore.model.consultaEstoque.TornarFotoCapaParametros
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody

interface ConsultaEstoqueRepository {
    /**
     * Every text field arrives as a RequestBody the caller has already built, and the file travels
     * as a MultipartBody.Part.
     */
    fun manterFotoVeiculo(codigoEmpresa: RequestBody, chassi: RequestBody, modelo: RequestBody, capa: RequestBody,
                          arquivo: MultipartBody.Part): Observable<Long>

    fun tornarFotoCapa(parametros: TornarFotoCapaParametros): Observable<Unit>

    fun deletarFotoVeiculo(idFoto: Long): Observable<Unit>
}
