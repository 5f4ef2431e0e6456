/*
 * Passes the service-order signature save straight to AssinaturaOsService. The inferred return
 * type is the service's Completable, which either completes with no value or fails.
 */
package br.linx.dmscore.repositoryImp.assinaturaOs

import br.linx.dmscore.model.assinaturaOs.GravarAssinaturaAtendimentoParametros
import br.linx.dmscore.repository.assinaturaOs.AssinaturaOsRepository
import br.linx.dmscore.service.assinaturaOs.AssinaturaOsService

class AssinaturaOsRepositoryImpl(private val service: AssinaturaOsService) : AssinaturaOsRepository {
    override fun gravarAssinaturaAtendimento(parametros: GravarAssinaturaAtendimentoParametros) =
        service.gravarAssinaturaAtendimento(parametros)
}
