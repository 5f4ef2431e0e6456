package br.linx.dmscore.model.controlequalidade.manutencaochecklist

/** A work order of the branch. */
data class ParametrosCarregarDadosOSCQ(val empresa: Int = 0, val revenda: Int = 0, val nroOs: Int = 0)

/** A work order's data for its quality control; the final date is "" while the control is open. */
data class DadosOSCQ(
    val contato: Long = 0, val km: Int = 0, val prisma: String = "", val corPrisma: String = "",
    val usuarioInicioCQ: String = "", val dtaInicioCQFormatada: String = "", val dtaFinalCQFormatada: String = ""
)

/** A request of the work order; [situacao] is its answer ("S", "N", "X") or null while open. */
data class SolicitacoesManutencaoCQ(val nroSolicitacao: Int = 0, val desSolicitacao: String = "", val situacao: String? = null)

data class RetornoCarregarDadosOSCQ(
    val dadosOS: DadosOSCQ = DadosOSCQ(), val solicitacoes: ArrayList<SolicitacoesManutencaoCQ> = arrayListOf()
)
