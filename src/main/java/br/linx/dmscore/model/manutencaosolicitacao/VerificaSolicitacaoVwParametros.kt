package br.linx.dmscore.model.manutencaosolicitacao

import br.linx.dmscore.model.solicitacao.Solicitacao

/** The requests of a check-in to be checked against the brand's rules before they are saved. */
data class VerificaSolicitacaoVwParametros(val Solicitacoes: List<Solicitacao>)
