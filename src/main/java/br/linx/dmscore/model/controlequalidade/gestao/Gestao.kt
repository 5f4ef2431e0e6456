package br.linx.dmscore.model.controlequalidade.gestao

import java.util.Date

/** The report's filter: the company, one branch or all (null), and the period. */
data class ParametrosObterIndiceRetrabalho(val empresa: Int = 0, val revenda: Int? = null, val dataInicio: Date? = null, val dataFim: Date? = null)

/** Share of inspected work orders that needed rework, in the period and the one before ("12,5%"). */
data class RetornoIndiceRetrabalho(val indiceRetrabalho: String? = null, val indiceRetrabalhoPeriodoAnterior: String? = null)

data class MotivoRetrabalhoCQ(val descricao: String = "", val total: Int = 0)

/** One rework: the work order, the mechanic (produtivo) and the reason. */
data class DetalhesMotivoRetrabalhoCQ(val nroOs: Int = 0, val produtivo: String = "", val descricao: String = "")

data class RetornoMotivoRetrabalho(
    val motivosRetrabalho: List<MotivoRetrabalhoCQ>? = null,
    val detalhesMotivosRetrabalho: ArrayList<DetalhesMotivoRetrabalhoCQ>? = null
)
