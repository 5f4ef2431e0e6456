package br.linx.dmscore.api.model.checkin

import com.google.gson.annotations.SerializedName

/**
 * The prospecting alert of a client's check-in: the open check-in of an earlier visit, if any,
 * and the requests it left pending (prospects). [isAlerta] says the screen has something to show.
 */
data class AlertaCheckin(
    var MobCheckin: MobCheckin? = null,
    var ListMobCheckinSolicitacoes: MutableList<MobCheckinSolicitacoes> = ArrayList(),
    @SerializedName("Alerta") var isAlerta: Boolean = false
)

/** The earlier check-in an alert refers to. */
data class MobCheckin(val Empresa: Int = 0, val Revenda: Int = 0, val NroCheckin: Int = 0)

/**
 * A request left from an earlier check-in, with its parts and services. [isIncluida] is the
 * user's choice to bring it into this check-in and [isAdicionada] that it has been brought.
 */
data class MobCheckinSolicitacoes(
    val NroCheckin: Int = 0,
    val NroSolicitacao: Int = 0,
    val NroSolicitacaoOrigem: Int = 0,
    val Descricao: String? = null,
    val TipoServico: String? = null,
    val IdVwbCorServico: Int = 0,
    val IdItemCheck: Int = 0,
    var Status: String? = null,
    val ListPecas: List<PecaSolicitada> = ArrayList(),
    val ListServicos: List<ServicoSolicitado> = ArrayList(),
    @SerializedName("Incluida") var isIncluida: Boolean = false,
    @SerializedName("Adicionada") var isAdicionada: Boolean = false
)

/** A part of a pending request: stock item, quantity, unit price, kit and entry number. */
data class PecaSolicitada(
    val ItemEstoque: Int = 0,
    val Quantidade: Double = 0.0,
    @SerializedName("ValUnitario") val ValorUnitario: Double = 0.0,
    val Kit: Int = 0,
    val NroLancamento: Int = 0
)

/** A service of a pending request: service code, quantity, unit price, kit and entry number. */
data class ServicoSolicitado(
    @SerializedName("Servico") val CodServico: Int = 0,
    val Quantidade: Double = 0.0,
    @SerializedName("ValUnitario") val ValorUnitario: Double = 0.0,
    val Kit: Int = 0,
    val NroLancamento: Int = 0
)
