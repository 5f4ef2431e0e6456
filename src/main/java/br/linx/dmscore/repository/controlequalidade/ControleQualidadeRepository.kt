package br.linx.dmscore.repository.controlequalidade

import br.linx.dmscore.service.controlequalidade.ControleQualidadeService

/** The quality-control calls, as ControleQualidadeService makes them. */
interface ControleQualidadeRepository : ControleQualidadeService
