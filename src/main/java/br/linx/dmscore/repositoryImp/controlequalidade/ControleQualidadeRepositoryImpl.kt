/*
 * Implements every quality-control call by Kotlin delegation to the given
 * ControleQualidadeService, adding no behaviour of its own.
 */
package br.linx.dmscore.repositoryImp.controlequalidade

import br.linx.dmscore.repository.controlequalidade.ControleQualidadeRepository
import br.linx.dmscore.service.controlequalidade.ControleQualidadeService

class ControleQualidadeRepositoryImpl(service: ControleQualidadeService) :
    ControleQualidadeRepository, ControleQualidadeService by service
