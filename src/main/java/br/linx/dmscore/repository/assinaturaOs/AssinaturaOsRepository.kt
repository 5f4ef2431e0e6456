/*
 * Saves an attendance signature; the Completable completes on success or errors when the save
 * fails.
 */
package br.linx.dmscore.repository.assinaturaOs

import br.linx.dmscore.model.assinaturaOs.GravarAssinaturaAtendimentoParametros
import io.reactivex.Completable

interface AssinaturaOsRepository {
    fun gravarAssinaturaAtendimento(parametros: GravarAssinaturaAtendimentoParametros): Completable
}
