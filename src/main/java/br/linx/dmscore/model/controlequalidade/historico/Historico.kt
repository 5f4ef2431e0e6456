package br.linx.dmscore.model.controlequalidade.historico

import br.linx.dmscore.model.controlequalidade.respostachecklist.ChecklistCQ

/** A work order of the branch and its customer ([contato]), whose orders make up the history. */
data class ParametrosConsultarHistorico(val empresa: Int = 0, val revenda: Int = 0, val nroOs: Int = 0, val contato: Long? = null)

/** One item of one of the customer's work orders with every answer it got, oldest first. */
data class PerguntaConsultarHistorico(val nroOs: Int = 0, val descricao: String = "", val respostas: List<ChecklistCQ> = listOf())
