package br.linx.dmscore.model.oficina.checkin

import br.linx.dmscore.model.consultor.Consultor
import br.linx.dmscore.model.general.Resposta
import com.google.gson.annotations.SerializedName

/** Request of the walk-in check-ins of a dealer, by consultant. */
data class CarregarCheckinPassantesParametros(val Empresa: Int, val Revenda: Int, val Bandeira: String)

data class CarregarCheckinPassantesResposta(
    val Resposta: Resposta = Resposta(),
    val Consultores: List<Consultor> = ArrayList()
)

/** A walk-in check-in of the day; [isEditavel] when it may still be changed. */
data class CheckinPassante(
    val CodigoCheckin: Int = 0,
    val PlacaVeiculo: String? = null,
    val NomeCliente: String? = null,
    val Horario: String? = null,
    @SerializedName("Editavel") val isEditavel: Boolean = false
)

/** Request of the service order categories for a check-in's service types. */
data class ListaCategoriaOSParametros(
    val Empresa: Int,
    val Revenda: Int,
    val CodigoAgenda: Int,
    val CodigoCheckin: Int,
    val TiposServico: List<String>
)

/**
 * Generates the vehicle's entry invoice of a service order. The server may ask to confirm
 * [GerarNF] or [DigitarNFDescricaoLivre], or for the vehicle's value; the request is then sent
 * again with the answer. A typed invoice carries its number, series, transaction type and counter.
 */
data class GeraNotaEntradaVeiculoParametros(
    var Empresa: Int,
    var Revenda: Int,
    var NroOS: Int,
    var ValorVeiculo: Double?,
    var DigitarNFDescricaoLivre: Boolean?,
    var GerarNF: Boolean?,
    var NumeroNotaFiscal: Int?,
    var SerieNotaFiscal: String?,
    var TipoTransacao: String?,
    var Contador: Int?
)
