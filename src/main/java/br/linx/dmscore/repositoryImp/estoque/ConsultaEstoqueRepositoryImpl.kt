/*
 * Forwards the vehicle-photo upload, cover change and deletion to ConsultaEstoqueService, with
 * each argument in the same order and each result unchanged.
 */
package br.linx.dmscore.repositoryImp.estoque

import br.linx.dmscore.model.consultaEstoque.TornarFotoCapaParametros
import br.linx.dmscore.repository.estoque.ConsultaEstoqueRepository
import br.linx.dmscore.service.estoque.ConsultaEstoqueService
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The return types are inferred from the service, so they must stay subtypes of the interface's
 * Observable of Long and Observable of Unit for these overrides to compile.
 */
class ConsultaEstoqueRepositoryImpl(private val service: ConsultaEstoqueService) : ConsultaEstoqueRepository {
    override fun manterFotoVeiculo(codigoEmpresa: RequestBody, chassi: RequestBody, modelo: RequestBody, capa: RequestBody,
                                   arquivo: MultipartBody.Part) =
        service.manterFotoVeiculo(codigoEmpresa, chassi, modelo, capa, arquivo)

    override fun tornarFotoCapa(parametros: TornarFotoCapaParametros) = service.tornarFotoCapa(parametros)

    override fun deletarFotoVeiculo(idFoto: Long) = service.deletarFotoVeiculo(idFoto)
}
