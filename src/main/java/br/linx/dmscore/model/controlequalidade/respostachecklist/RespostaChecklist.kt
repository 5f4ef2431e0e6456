package br.linx.dmscore.model.controlequalidade.respostachecklist

import java.util.Date

/**
 * An answer: [situacao] 'S' OK, 'N' NOK, 'X' not applicable; [ajusteFeito] 'S' once the NOK was
 * reworked by [mecanico] for [motivoRetrabalho]; [usuarioCQ] the inspector's name.
 */
data class ChecklistCQ @JvmOverloads constructor(
    val dtaRealizacao: Date? = null, val situacao: Char = ' ', val observacao: String = "", val ajusteFeito: Char = ' ',
    val usuarioCQ: String = "", val mecanico: Int? = null, val motivoRetrabalho: Int? = null,
    val dtaRealizacaoFormatada: String = ""
)

/** The answer of one item (null while open) and whether the work order still takes answers. */
data class RespostaChecklistCQ(
    var checklistCQ: ChecklistCQ? = null, val permiteAlterar: Boolean = false, val osEncerrada: Char = 'N',
    val permiteOsEncerrada: Boolean = false
)

/** An item of a work order: a checklist question [id] (request 0) or a request [nroSolicitacao] (id 0). */
data class ParametrosObterRespostaChecklist(
    val empresa: Int = 0, val revenda: Int = 0, val id: Int = 0, val nroOs: Int = 0, val nroSolicitacao: Int = 0
)

data class ParametrosGravarRespostaChecklist(
    val empresa: Int = 0, val revenda: Int = 0, val nroOs: Int = 0, val nroSolicitacao: Int = 0,
    val dtaRealizacao: Date? = null, val id: Int = 0, val situacao: Char = ' ', val observacao: String = "",
    val ajusteFeito: Char = 'N', val usuarioCQ: Int = 0, val motivoRetrabalho: Int? = null, val mecanico: Int? = null
)
