package br.linx.dmscore.model.controlequalidade.painel

import java.util.Date

/** The panel's filter: the branch and a period of issue dates, or of delivery dates when [porDataEntrega]. */
data class ParametrosListaOSPainel(
    val empresa: Int = 0, val revenda: Int = 0, val porDataEntrega: Boolean = false,
    val dataInicio: Date? = null, val dataFim: Date? = null
)

/** A work order on the panel: its state, its quality control's and its washing's, with their rework counts. */
data class ListaOSPainel(
    val nroOs: Int = 0, val contato: Long = 0, val cliente: String = "", val situacaoOS: String = "",
    val situacaoCQ: String = "", val qtdRetrabalho: Int = 0, val situacaoLavagem: String = "",
    val qtdRetrabalhoLavagem: Int = 0
)

/** One answered (or open) item of a work order: [situacao] 'S' yes/OK, 'N' no/NOK, 'X' not applicable, ' ' open. */
data class DetalhesOSPainelItem(val descricao: String = "", val situacao: Char = ' ', val observacao: String? = null)

/** A work order's requests, revision and courtesy checklists and washing request, as answered. */
data class DetalhesOSPainel(
    val solicitacoes: List<DetalhesOSPainelItem> = listOf(), val revisao: List<DetalhesOSPainelItem> = listOf(),
    val cortesia: List<DetalhesOSPainelItem> = listOf(), val lavagem: List<DetalhesOSPainelItem> = listOf()
)
